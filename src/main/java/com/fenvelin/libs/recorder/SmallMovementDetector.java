package com.fenvelin.libs.recorder;

import com.fenvelin.libs.util.android.GeoUtils;

import java.util.ArrayList;

/**
 * Keeps the fixes that moved at least the given distance (in metres) from the last kept one, so
 * GPS jitter while standing still adds no points.
 */
public class SmallMovementDetector {

    private final int mMinDistance;
    private final ArrayList<GPSLocation> mLocations = new ArrayList<>();
    private GPSLocation mLast;

    public SmallMovementDetector(int minDistance) {
        mMinDistance = minDistance;
    }

    /**
     * Returns whether the fix was kept. The distance is measured from the last kept fix, also
     * across a flush.
     */
    public synchronized boolean cacheLocation(GPSLocation location) {
        if (mLast != null && GeoUtils.distanceBetween(mLast.getLatitude(), mLast.getLongitude(),
                location.getLatitude(), location.getLongitude()) < mMinDistance) {
            return false;
        }
        mLast = location;
        mLocations.add(location);
        return true;
    }

    public synchronized ArrayList<GPSLocation> getCachedLocations() {
        return new ArrayList<>(mLocations);
    }

    public synchronized void flushLocations() {
        mLocations.clear();
    }
}
