/*
 * Builds and handles the action menu for one trail or place. The items depend on three things: the
 * object's stored state (read once from the data database), the mode, and the activity's data URI.
 * A tapped label is mapped back to its string resource ID by its position. Details, share and
 * folder removal are handled directly, and every other action goes to run, which checks the
 * connection and then calls the running DataDownloadService. Removal from a folder calls the API
 * client on its own thread.
 */
package com.belveria.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.belveria.R;
import com.belveria.connectivity.AppConnectivity;
import com.belveria.data.CatalogObject;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.UserSharable;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.data.managers.AppDataManager;
import com.belveria.pricing.PremiumChecker;
import com.belveria.service.DataDownloadService;
import com.belveria.share.CatalogObjectSharer;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.libs.connectivity.FenvelinConnectivityManager;
import com.fenvelin.libs.service.ServiceRunner;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.dialogs.DialogBuilder;

import java.util.ArrayList;

/**
 * The actions on a trail or place of a list (long press, or the row's option): open its details,
 * keep it offline or retry its download (when the user may download it), remove the offline copy,
 * upload or resume the upload of an own one, share it; in a folder of the user ("inFolder"),
 * remove it from the folder. Offline copies and uploads go through the running DataDownloadService.
 */
public class ContextualActionWrapper {

    /**
     * Mode without the folder item; the two-argument overload uses it.
     */
    public static final String MODE_DEFAULT = "default";
    /**
     * Mode that adds "remove from folder", but only if the activity also has a data URI naming the
     * folder.
     */
    public static final String MODE_IN_FOLDER = "inFolder";

    /**
     * Tag given to the one-button information dialogs built in run; nothing here reads it back.
     */
    private static final int DIALOG_DUMMY = -50;

    public static void presentContextualActionDialog(FragmentActivity activity, CatalogObject object) {
        presentContextualActionDialog(activity, object, MODE_DEFAULT);
    }

    public static void presentContextualActionDialog(final FragmentActivity activity, final CatalogObject object, String mode) {
        // Any object that is not a Trail is looked up with the place type.
        final String type = object instanceof Trail ? ObjectIndex.TYPE_TRAIL : ObjectIndex.TYPE_PLACE;
        // The state is read once, when the menu is built, and that same value later picks the
        // upload call in run, even if the stored state has changed meanwhile.
        final int state = DatabaseHelper.getDataDatabase().getObjectState(type, (int) object.getID());
        final ArrayList<Integer> actions = new ArrayList<>();
        actions.add(R.string.word_details);
        // At most one offline or upload item is offered, chosen by state; a state outside the
        // branches below gets none.
        if (state == ObjectIndex.STATE_STORED) {
            actions.add(R.string.action_remove_offline);
        } else if (state <= ObjectIndex.STATE_UPLOAD_WAITING) {
            // Upload states are those not above STATE_UPLOAD_WAITING: the waiting state offers a
            // first upload, every lower one offers to resume.
            actions.add(state == ObjectIndex.STATE_UPLOAD_WAITING ? R.string.action_upload : R.string.action_resume_upload);
        } else if ((state == ObjectIndex.STATE_DOWNLOAD_FAILED || state == ObjectIndex.STATE_NOT_STORED)
                && PremiumChecker.instance().canDownloadObject(object)) {
            // Download items are offered only when the state is failed or not stored and
            // PremiumChecker allows this object.
            actions.add(state == ObjectIndex.STATE_DOWNLOAD_FAILED ? R.string.action_retry_download : R.string.action_download);
        }
        actions.add(R.string.share);
        // The folder is taken from the activity's own intent data; its last path segment is the
        // folder ID.
        final Uri folder = activity.getIntent().getData();
        if (MODE_IN_FOLDER.equals(mode) && folder != null) actions.add(R.string.action_remove_from_folder);

        // Labels are built in the same order as actions, so the dialog's index "which" leads back
        // to the resource ID.
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = activity.getString(actions.get(i));
        new AlertDialog.Builder(activity)
                .setTitle(object.getTitle())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int action = actions.get(which);
                        if (action == R.string.word_details) {
                            Intent intent = new Intent(activity, CatalogObjectDetailsActivity.class);
                            if (object instanceof Trail) intent.putExtra(CatalogObjectDetailsActivity.EXTRA_TRAIL, (Trail) object);
                            else intent.putExtra(CatalogObjectDetailsActivity.EXTRA_PLACE, (Place) object);
                            activity.startActivity(intent);
                        } else if (action == R.string.share) {
                            // Objects that do not implement UserSharable get no reaction to Share.
                            if (object instanceof UserSharable) new CatalogObjectSharer().share(activity, (UserSharable) object);
                        }
                        else if (action == R.string.action_remove_from_folder) removeFromFolder(object, Integer.parseInt(folder.getLastPathSegment()));
                        else run(activity, action, object, state);
                    }
                })
                .show();
    }

    /** An offline or upload action, once the connection (not for a removal) and the service are there. */
    private static void run(FragmentActivity activity, int action, CatalogObject object, int state) {
        // Removing an offline copy skips both connection checks; the other actions need a
        // connection that is enabled and also sufficient.
        if (action != R.string.action_remove_offline) {
            if (!FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
                new DialogBuilder(activity, DIALOG_DUMMY).setCaption(R.string.no_internet_connection)
                        .setButtons(new int[]{android.R.string.ok}).build();
                return;
            }
            if (!AppConnectivity.instance().hasSufficientConnection()) {
                new DialogBuilder(activity, DIALOG_DUMMY).setCaption(R.string.no_sufficient_internet_connection)
                        .setButtons(new int[]{android.R.string.ok}).build();
                return;
            }
        }
        // The service is not started here; if it is not already running, the action is only logged
        // and dropped.
        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        if (s == null) {
            GLog.w("ContextualActionWrapper", "no download service running");
            return;
        }
        // For a trail, the upload items split by state: a failed upload or failed media upload is
        // retried, any other upload state triggers startLookupExec.
        if (object instanceof Trail) {
            Trail t = (Trail) object;
            if (action == R.string.action_remove_offline) s.removeTrailToDownloads(t, true);
            else if (action == R.string.action_retry_download) s.retryTrailToDownloads(t);
            else if (action == R.string.action_download) s.addTrailToDownloads(t);
            else if (state == ObjectIndex.STATE_UPLOAD_FAILED || state == ObjectIndex.STATE_MEDIA_UPLOAD_FAILED) s.retryTrailToUploads(t);
            else s.startLookupExec();
        } else {
            // For a place, an interrupted upload is retried; any other upload state queues a new
            // upload.
            Place p = (Place) object;
            if (action == R.string.action_remove_offline) s.removePlaceToDownloads(p);
            else if (action == R.string.action_retry_download) s.retryPlaceToDownloads(p);
            else if (action == R.string.action_download) s.addPlaceToDownloads(p);
            else if (state == ObjectIndex.STATE_UPLOAD_INTERRUPTED) s.retryPlaceToUploads(p);
            else s.addPlaceToUploads(p);
        }
    }

    /**
     * Runs the API call off the UI thread; a failure is only logged, and the list is not refreshed
     * here either way.
     */
    private static void removeFromFolder(final CatalogObject object, final int folderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GLBelveriaApiClient client = AppDataManager.instance().apiClient();
                try {
                    if (object instanceof Trail) client.removeTrailFromFolder((int) object.getID(), folderId);
                    else client.removePoiFromFolder((int) object.getID(), folderId);
                } catch (Exception e) {
                    GLog.w("ContextualActionWrapper", "not removed from folder " + folderId, e);
                }
            }
        }).start();
    }
}
