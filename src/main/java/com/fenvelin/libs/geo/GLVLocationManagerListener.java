package com.fenvelin.libs.geo;

import android.location.Location;

/**
 * Receives the fixes of the GLVLocationManager (interim: owned by dem).
 */
public interface GLVLocationManagerListener {

    void onLocationUpdate(Location location);

    void onProviderDisabled(String provider, Object extras);
}
