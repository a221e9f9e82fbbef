/*
 * Declares a read-only source of positions: the current fix and its parts, the previous fix, the
 * last fix judged accurate, validity checks for these, speed also in km/h, and whether the source
 * has started and its runtime.
 */
package com.fenvelin.libs.recorder;

public interface GPSLocationProvider
{
    public double getLatitude();
    public double getLongitude();
    public double getAccuracy();
    public double getSpeed();
    public double getOrientation();
    public double getAltitude();

    public double getSpeedKmh();
    public boolean isLocationAvailable();

    public boolean isLocationValid();
    public boolean isLastLocationValid();

    public GPSLocation getLocation();
    public GPSLocation getLastLocation();

    public double  getLastLongitude();
    public double  getLastLatitude();
    public double  getLastAccuracy();


    public GPSLocation getLastAccurateLocation();
    public boolean isLastAccurateLocationValid();

    public long getRuntime();

    public boolean isStarted();

}
