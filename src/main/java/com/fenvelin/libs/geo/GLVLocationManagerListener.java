package com.fenvelin.libs.geo;

import android.location.Location;

/**
 * Told by GLVLocationManager of each new fix and of a location provider the user turned off.
 */
public interface GLVLocationManagerListener {
    void onLocationUpdate(Location location);

    void onProviderDisabled(String provider, Object extras);
}
