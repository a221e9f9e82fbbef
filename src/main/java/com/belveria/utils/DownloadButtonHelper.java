/*
 * Maps one int code to what a DownloadButton shows: a value from 0 to 100 is drawn as download
 * progress, and any other value picks a button mode. The checks run in a fixed order, so earlier
 * branches take priority over the final threshold test.
 */
package com.belveria.utils;

import com.belveria.data.entities.ObjectIndex;
import com.belveria.ui.views.DownloadButton;

/**
 * Sets a DownloadButton from the offline state of its object in the local index.
 */
public class DownloadButtonHelper {

    /**
     * @param state a state of ObjectIndex, or a download progress 0 to 100
     */
    public static void setProgressState(DownloadButton button, int state) {
        // Progress is tested first, so a state constant whose value fell within 0 to 100 would be
        // drawn as progress and never reach its own branch.
        if (state >= 0 && state <= 100) {
            button.setProgress(state);
        } else if (state == ObjectIndex.STATE_STORED) {
            button.setMode(DownloadButton.MODE_STORED);
        } else if (state == ObjectIndex.STATE_QUEUED) {
            // A queued object looks like a download that has just begun, at progress 0.
            button.setProgress(0);
        } else if (state == ObjectIndex.STATE_DOWNLOAD_FAILED) {
            button.setMode(DownloadButton.MODE_RETRY);
        } else if (state == ObjectIndex.STATE_UPLOADING || state == ObjectIndex.STATE_UPLOAD_PROCESSING
                || state == ObjectIndex.STATE_MEDIA_UPLOADING) {
            button.setMode(DownloadButton.MODE_UPLOADING);
        } else if (state <= ObjectIndex.STATE_UPLOAD_WAITING) {
            button.setMode(DownloadButton.MODE_UPLOAD);
        } else {
            button.setMode(DownloadButton.MODE_DOWNLOAD);
        }
    }

    /**
     * Called for objects that cannot be stored offline; the state code is not consulted.
     */
    public static void setUnavailable(DownloadButton button) {
        button.setMode(DownloadButton.MODE_UNAVAILABLE);
    }
}
