package com.belveria.utils;

import android.net.Uri;

import com.fenvelin.libs.app.App;

import java.io.File;

/**
 * Offline copies of remote files (files/offline/, named after the URL's last segment).
 */
public class OfflineModeUtils {

    /** The URL of the offline copy of url when there is one, else url. */
    public static String getOfflineUrl(String url) {
        if (url == null) return null;
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) return url;
        File copy = new File(new File(App.getApplication().getFilesDir(), "offline"), name);
        return copy.exists() ? Uri.fromFile(copy).toString() : url;
    }
}
