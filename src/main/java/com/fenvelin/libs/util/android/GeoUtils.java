package com.fenvelin.libs.util.android;

import android.location.Location;

/**
 * Distances on the earth (interim: owned by dem).
 */
public class GeoUtils {

    private static final double EARTH_RADIUS = 6371000.0;

    /** Great-circle distance in metres. */
    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static double distanceBetween(Location a, Location b) {
        return distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }
}
