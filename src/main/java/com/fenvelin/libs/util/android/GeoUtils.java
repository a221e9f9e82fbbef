/*
 * Computes distances in metres by passing coordinates to Location.distanceBetween, which writes
 * its result into the first cell of the given array.
 */
package com.fenvelin.libs.util.android;

import android.location.Location;

/**
 * Distances on the WGS84 ellipsoid, in metres.
 */
public class GeoUtils {

    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        // The float result is widened to double.
        return results[0];
    }

    public static double distanceBetween(Location a, Location b) {
        return distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }
}
