package com.fenvelin.libs.maps;

/**
 * A geographic point (WGS84 degrees) with the time it was taken (ms since the epoch) and its
 * elevation (metres).
 */
public class Location {
    private final double mLatitude;
    private final double mLongitude;
    private long mTime;
    private float mElevation;

    public Location(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() { return mLatitude; }
    public double getLongitude() { return mLongitude; }

    public long getTime() { return mTime; }
    public void setTime(long time) { mTime = time; }

    public float getElevation() { return mElevation; }
    public void setElevation(float elevation) { mElevation = elevation; }
}
