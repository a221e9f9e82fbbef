package com.belveria.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.db.DataDatabase;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.data.managers.AppDataManager;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.service.BaseService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores trails and places on the device for offline use, clears them, and sends the ones made on
 * the device to the platform, one job after the other. Each step is written to the local index
 * before its event goes out (on the main thread) to the listeners of the service's runner.
 */
public class DataDownloadService extends BaseService {

    public static final int EVENT_STORE_PLACE_SUCCEEDED = 100;
    public static final int EVENT_STORE_TRAIL_SUCCEEDED = 101;
    public static final int EVENT_CLEAR_PLACE_SUCCEEDED = 103;
    public static final int EVENT_CLEAR_TRAIL_SUCCEEDED = 104;
    public static final int EVENT_STORE_PROGRESS_UPDATED = 200;
    public static final int EVENT_UPLOAD_TRAIL_SUCCEEDED = 202;
    public static final int EVENT_STORE_PLACE_FAILED = -100;
    public static final int EVENT_STORE_TRAIL_FAILED = -101;
    public static final int EVENT_CLEAR_FAILED = -105;
    public static final int EVENT_STORE_PROGRESS_ERROR = -201;
    public static final int EVENT_UPLOAD_TRAIL_FAILED = -202;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    private void post(final int eventId, final Object data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireEvent(eventId, data);
            }
        });
    }

    private static DataDatabase db() {
        return DatabaseHelper.getDataDatabase();
    }

    private void progress(String type, long id, int progress) {
        db().setObjectState(type, id, progress);
        Bundle bundle = new Bundle();
        bundle.putString("address", type + "://" + id);
        bundle.putInt("progress", progress);
        post(EVENT_STORE_PROGRESS_UPDATED, bundle);
    }

    // Downloads

    public void addTrailToDownloads(final Trail trail) {
        final long id = trail.getID();
        db().setObjectState(ObjectIndex.TYPE_TRAIL, id, ObjectIndex.STATE_QUEUED);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    progress(ObjectIndex.TYPE_TRAIL, id, 0);
                    Trails details = AppDataManager.instance().apiClient().getTrailDetails((int) id, true);
                    progress(ObjectIndex.TYPE_TRAIL, id, 50);
                    db().storeTrail(details);
                    post(EVENT_STORE_TRAIL_SUCCEEDED, (int) id);
                } catch (Exception e) {
                    db().setObjectState(ObjectIndex.TYPE_TRAIL, id, ObjectIndex.STATE_DOWNLOAD_FAILED);
                    post(EVENT_STORE_TRAIL_FAILED, id);
                }
            }
        });
    }

    public void retryTrailToDownloads(Trail trail) {
        addTrailToDownloads(trail);
    }

    public void addPlaceToDownloads(final Place place) {
        final long id = place.getID();
        db().setObjectState(ObjectIndex.TYPE_PLACE, id, ObjectIndex.STATE_QUEUED);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    progress(ObjectIndex.TYPE_PLACE, id, 0);
                    db().storePlace(AppDataManager.instance().apiClient().getPoiDetails((int) id));
                    post(EVENT_STORE_PLACE_SUCCEEDED, (int) id);
                } catch (Exception e) {
                    db().setObjectState(ObjectIndex.TYPE_PLACE, id, ObjectIndex.STATE_DOWNLOAD_FAILED);
                    post(EVENT_STORE_PLACE_FAILED, id);
                }
            }
        });
    }

    public void retryPlaceToDownloads(Place place) {
        addPlaceToDownloads(place);
    }

    // Clearing

    /**
     * @param notify true tells the listeners once the trail is cleared
     */
    public void removeTrailToDownloads(final Trail trail, final boolean notify) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    db().removeObject(ObjectIndex.TYPE_TRAIL, trail.getID());
                    if (notify) post(EVENT_CLEAR_TRAIL_SUCCEEDED, trail);
                } catch (RuntimeException e) {
                    post(EVENT_CLEAR_FAILED, null);
                }
            }
        });
    }

    public void removePlaceToDownloads(final Place place) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    db().removeObject(ObjectIndex.TYPE_PLACE, place.getID());
                    post(EVENT_CLEAR_PLACE_SUCCEEDED, place);
                } catch (RuntimeException e) {
                    post(EVENT_CLEAR_FAILED, null);
                }
            }
        });
    }

    // Uploads of the objects made on the device (their entities are in the local database)

    /**
     * Sends every object waiting or stopped in its upload.
     */
    public void startLookupExec() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                for (int state = ObjectIndex.STATE_UPLOAD_PROCESSING; state <= ObjectIndex.STATE_UPLOAD_WAITING; state++) {
                    for (ObjectIndex index : db().getObjectsInState(ObjectIndex.TYPE_TRAIL, state)) uploadTrail(index.getID());
                    for (ObjectIndex index : db().getObjectsInState(ObjectIndex.TYPE_PLACE, state)) uploadPlace(index.getID());
                }
            }
        });
    }

    public void retryTrailToUploads(Trail trail) {
        db().setObjectState(ObjectIndex.TYPE_TRAIL, trail.getID(), ObjectIndex.STATE_UPLOAD_WAITING);
        startLookupExec();
    }

    public void addPlaceToUploads(Place place) {
        db().setObjectState(ObjectIndex.TYPE_PLACE, place.getID(), ObjectIndex.STATE_UPLOAD_WAITING);
        startLookupExec();
    }

    public void retryPlaceToUploads(Place place) {
        addPlaceToUploads(place);
    }

    private void uploadTrail(long id) {
        try {
            Trails local = db().getEntity(ObjectIndex.TYPE_TRAIL, id, Trails.class);
            db().setObjectState(ObjectIndex.TYPE_TRAIL, id, ObjectIndex.STATE_UPLOADING);
            Trails sent = AppDataManager.instance().apiClient().addTrail(local);
            db().removeObject(ObjectIndex.TYPE_TRAIL, id);
            db().storeTrail(sent);
            Bundle bundle = new Bundle();
            bundle.putLong("old", id);
            bundle.putLong("new", sent.getId());
            post(EVENT_UPLOAD_TRAIL_SUCCEEDED, bundle);
        } catch (Exception e) {
            db().setObjectState(ObjectIndex.TYPE_TRAIL, id, ObjectIndex.STATE_UPLOAD_FAILED);
            post(EVENT_UPLOAD_TRAIL_FAILED, id);
        }
    }

    private void uploadPlace(long id) {
        try {
            Pois local = db().getEntity(ObjectIndex.TYPE_PLACE, id, Pois.class);
            db().setObjectState(ObjectIndex.TYPE_PLACE, id, ObjectIndex.STATE_UPLOADING);
            AppDataManager.instance().apiClient().addPoi(local);
            db().removeObject(ObjectIndex.TYPE_PLACE, id);
        } catch (Exception e) {
            db().setObjectState(ObjectIndex.TYPE_PLACE, id, ObjectIndex.STATE_UPLOAD_INTERRUPTED);
        }
    }
}
