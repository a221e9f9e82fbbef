package com.belveria.location;

import com.fenvelin.libs.geo.GLVLocationManager;

/**
 * The app's one location manager (interim: owned by dem).
 */
public class LocationManagerFactory {

    private static GLVLocationManager sManager;

    public static synchronized GLVLocationManager getLocationManager() {
        if (sManager == null) sManager = new GLVLocationManager();
        return sManager;
    }
}
