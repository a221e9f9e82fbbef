package com.fenvelin.libs.util.android;

import android.content.pm.ApplicationInfo;

import com.fenvelin.libs.app.App;

/**
 * What the running app was built as.
 */
public class CompileInfo {

    private static CompileInfo sInstance;

    public static synchronized CompileInfo instance() {
        if (sInstance == null) {
            sInstance = new CompileInfo();
        }
        return sInstance;
    }

    /** True for a debug build (the app is debuggable). */
    public boolean isDebug() {
        return (App.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
