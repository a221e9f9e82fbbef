package com.belveria.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belveria.connectivity.AppConnectivity;
import com.belveria.data.Place;
import com.belveria.data.Trace;
import com.belveria.data.Trail;
import com.belveria.data.db.DataDatabase;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.data.managers.AppDataManager;
import com.belveria.data.managers.MapTypesManager;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.belveria.entities.Medias;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.cache.GAreaDownload;
import com.fenvelin.libs.maps.cache.GMapCacheDownloader;
import com.fenvelin.libs.service.BaseService;
import com.fenvelin.libs.service.ServiceEventListener;
import com.fenvelin.libs.service.ServiceRunner;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.fenvelin.libs.util.android.GLog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps trails and places on the device and sends the user's own ones to the platform, one job
 * at a time on a worker thread: a trail is downloaded with its details and its places (and the map
 * of its area when asked), a place with its details; an own trail or place is uploaded, then the photos of the trail. Each change
 * of an object's offline state (ObjectIndex states; 0 to 100 the progress of a download) is
 * written to the data database before its event goes out, on the main thread, so that the lists
 * read it back when they rebind the row.
 */
public class DataDownloadService extends BaseService {

    /** A trail is stored; data: its id (Integer). */
    public static final int EVENT_STORE_TRAIL_SUCCEEDED = 101;
    /** A place is stored; data: its id (Integer). */
    public static final int EVENT_STORE_PLACE_SUCCEEDED = 100;
    /** The state of an object changed; data: Bundle {"address": "trail://id", "progress": state}. */
    public static final int EVENT_STORE_PROGRESS_UPDATED = 200;
    /** A download stopped on an error; data as EVENT_STORE_PROGRESS_UPDATED. */
    public static final int EVENT_STORE_PROGRESS_ERROR = -201;
    /** data: the Trail cleared. */
    public static final int EVENT_CLEAR_TRAIL_SUCCEEDED = 104;
    /** data: the Place cleared. */
    public static final int EVENT_CLEAR_PLACE_SUCCEEDED = 103;
    /** A place wasn't cleared: a stored trail holds it. */
    public static final int EVENT_CLEAR_FAILED = -105;
    /** data: the id (Long). */
    public static final int EVENT_STORE_TRAIL_FAILED = -101;
    /** data: the id (Long). */
    public static final int EVENT_STORE_PLACE_FAILED = -100;
    /** data: Bundle {"old": the device's id, "new": the platform's id} (longs). */
    public static final int EVENT_UPLOAD_TRAIL_SUCCEEDED = 202;
    /** data: the id (Long). */
    public static final int EVENT_UPLOAD_TRAIL_FAILED = -202;
    /** The trail is uploaded, one of its photos isn't; data: the trail's id (Long). */
    public static final int EVENT_UPLOAD_MEDIA_FAILED = -204;

    private static final String TRAIL = ObjectIndex.TYPE_TRAIL;
    private static final String PLACE = ObjectIndex.TYPE_PLACE;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mPendingJobs;

    private DataDatabase db() {
        return DatabaseHelper.getDataDatabase();
    }

    /** The platform client, signed in when the user has an account. */
    private static GLBelveriaApiClient client() {
        return AppDataManager.instance().apiClient();
    }

    /** The ids of the objects of the type in the states minState..maxState. */
    private ArrayList<Long> idsInStates(String type, int minState, int maxState) {
        ArrayList<Long> ids = new ArrayList<>();
        for (int state = minState; state <= maxState; state++)
            for (ObjectIndex index : db().getObjectsInState(type, state)) ids.add(index.getID());
        return ids;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    /** Runs the job on the worker; the service keeps running (started) until no job is left. */
    private synchronized void enqueue(final Runnable job) {
        if (mPendingJobs++ == 0) startService(new Intent(this, DataDownloadService.class));
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    jobDone();
                }
            }
        });
    }

    private synchronized void jobDone() {
        if (--mPendingJobs == 0) stopSelf();
    }

    /** Sends the event on the main thread. */
    private void post(final int eventId, final Object data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                fireEvent(eventId, data);
            }
        });
    }

    /** Writes the state, then tells it (EVENT_STORE_PROGRESS_UPDATED or _ERROR). */
    private void setState(String type, long id, int state, boolean error) {
        db().setObjectState(type, id, state);
        Bundle bundle = new Bundle();
        bundle.putString("address", type + "://" + id);
        bundle.putInt("progress", state);
        post(error ? EVENT_STORE_PROGRESS_ERROR : EVENT_STORE_PROGRESS_UPDATED, bundle);
    }

    // Downloads

    public void addTrailToDownloads(final Trail t) {
        setState(TRAIL, t.getID(), ObjectIndex.STATE_QUEUED, false);
        enqueue(new Runnable() {
            @Override
            public void run() {
                downloadTrail(t.getID());
            }
        });
    }

    /** Downloads again a trail whose download failed. */
    public void retryTrailToDownloads(Trail t) {
        GLog.i("DataDownloadService", "retrying the download of trail " + t.getID());
        addTrailToDownloads(t);
    }

    public void addPlaceToDownloads(final Place p) {
        setState(PLACE, p.getID(), ObjectIndex.STATE_QUEUED, false);
        enqueue(new Runnable() {
            @Override
            public void run() {
                downloadPlace(p.getID());
            }
        });
    }

    /** Downloads again a place whose download failed. */
    public void retryPlaceToDownloads(Place p) {
        GLog.i("DataDownloadService", "retrying the download of place " + p.getID());
        addPlaceToDownloads(p);
    }

    /** The trail's details, then its places, then the trail itself is stored. */
    private void downloadTrail(long id) {
        try {
            GLBelveriaApiClient client = client();
            setState(TRAIL, id, 0, false);
            Trails trail = client.getTrailDetails((int) id, true);
            setState(TRAIL, id, 50, false);
            ArrayList<FilterCriteria> ofTrail = new ArrayList<>();
            ofTrail.add(new FilterCriteria("idTrail", FilterCriteria.OPERATOR_IN, String.valueOf(id)));
            ArrayList<Pois> places = (ArrayList<Pois>) client.getPois(null, ofTrail, null).getResults();
            setState(TRAIL, id, 90, false);
            for (Pois place : places) {
                db().storePlace(place);
                post(EVENT_STORE_PLACE_SUCCEEDED, place.getId());
            }
            db().storeTrail(trail);
            post(EVENT_STORE_TRAIL_SUCCEEDED, (int) id);
        } catch (Exception e) {
            GLog.w("DataDownloadService", "download of trail " + id + " failed", e);
            setState(TRAIL, id, ObjectIndex.STATE_DOWNLOAD_FAILED, true);
            post(EVENT_STORE_TRAIL_FAILED, id);
        }
    }

    private void downloadPlace(long id) {
        try {
            setState(PLACE, id, 0, false);
            Pois place = client().getPoiDetails((int) id);
            db().storePlace(place);
            post(EVENT_STORE_PLACE_SUCCEEDED, (int) id);
        } catch (Exception e) {
            GLog.w("DataDownloadService", "download of place " + id + " failed", e);
            setState(PLACE, id, ObjectIndex.STATE_DOWNLOAD_FAILED, true);
            post(EVENT_STORE_PLACE_FAILED, id);
        }
    }

    /**
     * Downloads the trail once the service runs (bound for that) and, when the user wants the
     * maps of the trails he opens (preference "app.map.download.forNextTrail", set by
     * MapOfTrailDownloadDialogFragment), the current map type over the trail's area.
     */
    public static void downloadTrailWithMap(final Trail trail) {
        final ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        runner.addServiceListener(new ServiceEventListener() {
            @Override
            public void onServiceConnected(BaseService service) {
                runner.removeServiceListener(this);
                ((DataDownloadService) service).addTrailToDownloads(trail);
                if (App.getPreferences().getBoolean("app.map.download.forNextTrail", true))
                    ((DataDownloadService) service).addTrailMapToDownloads(trail);
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onEvent(int eventId, Object data) {
            }
        });
    }

    /**
     * Downloads the current map type over the trail's trace (the one it holds, else the one
     * downloaded with it) as a map area named after the trail, on a sufficient connection.
     */
    public void addTrailMapToDownloads(final Trail trail) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                Trace trace = trail.getDetails() != null ? trail.getDetails().getTrace() : null;
                try {
                    Trails stored = db().getEntity(TRAIL, trail.getID(), Trails.class);
                    if (trace == null && stored != null) trace = Trace.fromGeometry(stored.getGeometry());
                } catch (Exception e) {
                    GLog.w("DataDownloadService", "trail " + trail.getID() + " unreadable", e);
                }
                if (trace == null || trace.getBBOX() == null || !AppConnectivity.instance().hasSufficientConnection()) return;
                BBOX bbox = trace.getBBOX();
                new GMapCacheDownloader(new MapTypesManager().getCurrentTMSMapType(), new GAreaDownload(trail.getName(), bbox),
                        GMapCacheDownloader.getMaxZoomDependingOnArea(bbox, -1)).download(null);
            }
        });
    }

    // Removals

    /**
     * Clears the offline copy of the trail.
     *
     * @param withPlaces also clear the places that belong to the trail
     */
    public void removeTrailToDownloads(final Trail t, final boolean withPlaces) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                db().removeObject(TRAIL, t.getID());
                post(EVENT_CLEAR_TRAIL_SUCCEEDED, t);
                if (!withPlaces) return;
                for (Long placeId : idsInStates(PLACE, ObjectIndex.STATE_STORED, ObjectIndex.STATE_STORED)) {
                    Pois place = readPlace(placeId);
                    if (place != null && place.getIdTrail() != null && place.getIdTrail() == t.getID()) {
                        db().removeObject(PLACE, placeId);
                        Place cleared = new Place();
                        cleared.setID(placeId);
                        post(EVENT_CLEAR_PLACE_SUCCEEDED, cleared);
                    }
                }
            }
        });
    }

    /** Clears the offline copy of the place, unless a stored trail holds it (EVENT_CLEAR_FAILED). */
    public void removePlaceToDownloads(final Place p) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                Pois place = readPlace(p.getID());
                if (place != null && place.getIdTrail() != null
                        && db().getObjectState(TRAIL, place.getIdTrail()) == ObjectIndex.STATE_STORED) {
                    post(EVENT_CLEAR_FAILED, null);
                    return;
                }
                db().removeObject(PLACE, p.getID());
                post(EVENT_CLEAR_PLACE_SUCCEEDED, p);
            }
        });
    }

    private Pois readPlace(long id) {
        try {
            return db().getEntity(PLACE, id, Pois.class);
        } catch (Exception e) {
            return null;
        }
    }

    // Uploads

    /** Sends the trail again: its photos when only they failed, else the whole trail. */
    public void retryTrailToUploads(Trail t) {
        int state = db().getObjectState(TRAIL, (int) t.getID());
        db().setObjectState(TRAIL, t.getID(), state == ObjectIndex.STATE_MEDIA_UPLOAD_FAILED
                ? ObjectIndex.STATE_MEDIA_UPLOAD_WAITING : ObjectIndex.STATE_UPLOAD_WAITING);
        startLookupExec();
    }

    /** Uploads the place; one not yet kept on the device is kept first from what it holds. */
    public void addPlaceToUploads(Place p) {
        if (readPlace(p.getID()) == null) {
            Pois place = new Pois();
            place.setId((int) p.getID());
            place.setName(p.getName());
            place.setDescription(p.getDescription());
            place.setStatus(p.getVisibility());
            if (p.getLocation() != null) {
                place.setLat(p.getLocation().getLatitude());
                place.setLng(p.getLocation().getLongitude());
            }
            place.setCreationDate(p.getCreationDate());
            try {
                db().storePlace(place);
            } catch (Exception e) {
                GLog.w("DataDownloadService", "place " + p.getID() + " not kept", e);
                return;
            }
        }
        db().setObjectState(PLACE, p.getID(), ObjectIndex.STATE_UPLOAD_WAITING);
        startLookupExec();
    }

    /** Sends again a place whose upload stopped. */
    public void retryPlaceToUploads(Place p) {
        db().setObjectState(PLACE, p.getID(), ObjectIndex.STATE_UPLOAD_WAITING);
        startLookupExec();
    }

    /**
     * Looks for what waits to be uploaded (trails in the upload states, trails whose photos wait,
     * places) and uploads it.
     */
    public void startLookupExec() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                for (Long id : idsInStates(TRAIL, ObjectIndex.STATE_UPLOAD_PROCESSING, ObjectIndex.STATE_UPLOAD_WAITING))
                    uploadTrail(id);
                for (Long id : idsInStates(TRAIL, ObjectIndex.STATE_MEDIA_UPLOADING, ObjectIndex.STATE_MEDIA_UPLOAD_WAITING))
                    uploadMedias(id);
                for (Long id : idsInStates(PLACE, ObjectIndex.STATE_UPLOAD_INTERRUPTED, ObjectIndex.STATE_UPLOAD_WAITING))
                    uploadPlace(id);
            }
        });
    }

    private void uploadTrail(long id) {
        Trails created;
        try {
            Trails trail = db().getEntity(TRAIL, id, Trails.class);
            setState(TRAIL, id, ObjectIndex.STATE_UPLOADING, false);
            ArrayList<Medias> medias = trail.getMedias();
            trail.setMedias(null);
            created = client().addTrail(trail);
            created.setMedias(medias);
            db().removeObject(TRAIL, id);
            db().storeTrail(created);
            if (!localMedias(created).isEmpty()) db().setObjectState(TRAIL, created.getId(), ObjectIndex.STATE_MEDIA_UPLOAD_WAITING);
        } catch (Exception e) {
            GLog.w("DataDownloadService", "upload of trail " + id + " failed", e);
            db().setObjectState(TRAIL, id, ObjectIndex.STATE_UPLOAD_FAILED);
            post(EVENT_UPLOAD_TRAIL_FAILED, id);
            return;
        }
        Bundle ids = new Bundle();
        ids.putLong("old", id);
        ids.putLong("new", created.getId());
        post(EVENT_UPLOAD_TRAIL_SUCCEEDED, ids);
        if (db().getObjectState(TRAIL, created.getId()) == ObjectIndex.STATE_STORED) post(EVENT_STORE_TRAIL_SUCCEEDED, created.getId());
        else uploadMedias(created.getId());
    }

    /** The trail's photos that are files on the device ("file:" URLs) go up one by one. */
    private void uploadMedias(long id) {
        try {
            Trails trail = db().getEntity(TRAIL, id, Trails.class);
            setState(TRAIL, id, ObjectIndex.STATE_MEDIA_UPLOADING, false);
            GLBelveriaApiClient client = client();
            ArrayList<Medias> sent = new ArrayList<>();
            for (Medias media : localMedias(trail)) {
                File file = new File(Uri.parse(media.getUrl()).getPath());
                media.setIdTrail((int) id);
                client.uploadMedia(file, (int) id, media);
                sent.add(media);
            }
            trail.getMedias().removeAll(sent);
            db().storeTrail(trail);
            post(EVENT_STORE_TRAIL_SUCCEEDED, (int) id);
        } catch (Exception e) {
            GLog.w("DataDownloadService", "upload of the photos of trail " + id + " failed", e);
            db().setObjectState(TRAIL, id, ObjectIndex.STATE_MEDIA_UPLOAD_FAILED);
            post(EVENT_UPLOAD_MEDIA_FAILED, id);
        }
    }

    private static ArrayList<Medias> localMedias(Trails trail) {
        ArrayList<Medias> local = new ArrayList<>();
        if (trail.getMedias() == null) return local;
        for (Medias media : trail.getMedias())
            if (media.getUrl() != null && media.getUrl().startsWith("file:")) local.add(media);
        return local;
    }

    private void uploadPlace(long id) {
        try {
            Pois place = db().getEntity(PLACE, id, Pois.class);
            setState(PLACE, id, ObjectIndex.STATE_UPLOADING, false);
            client().addPoi(place);
            db().setObjectState(PLACE, id, ObjectIndex.STATE_STORED);
            post(EVENT_STORE_PLACE_SUCCEEDED, (int) id);
        } catch (Exception e) {
            GLog.w("DataDownloadService", "upload of place " + id + " failed", e);
            db().setObjectState(PLACE, id, ObjectIndex.STATE_UPLOAD_INTERRUPTED);
            post(EVENT_STORE_PLACE_FAILED, id);
        }
    }
}
