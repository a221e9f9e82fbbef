/*
 * Caches one GLVLocationManager, created lazily under a lock so concurrent callers share it.
 */
package com.belveria.location;

import android.app.Application;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.geo.GLVLocationManager;

/**
 * The app-wide location manager, made on first use for the running application.
 */
public class LocationManagerFactory {
    private static GLVLocationManager sLocationManager;
    private static Application sApplication;

    public static synchronized GLVLocationManager getLocationManager() {
        // Also rebuilt whenever App.getApplication() returns a different object than the cached
        // one.
        if (sLocationManager == null || sApplication != App.getApplication()) {
            sApplication = App.getApplication();
            sLocationManager = new GLVLocationManager(sApplication);
        }
        return sLocationManager;
    }
}
