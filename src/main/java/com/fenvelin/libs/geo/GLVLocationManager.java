/*
 * Tracks the device's GPS position and compass heading and serves them as a GPSLocationProvider.
 * start registers with LocationManager and, when present, the rotation-vector sensor, with fixes
 * delivered on the main looper; adding a listener also starts it. Each fix updates the current,
 * last and, if accurate enough, last accurate fix under this object's lock, then goes to the
 * listeners outside it. stop unregisters both and clears only the current fix. The current-fix and
 * last-fix getters read the stored Location directly, so they assume the matching validity check
 * passed.
 */
package com.fenvelin.libs.geo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvelin.libs.recorder.GPSLocation;
import com.fenvelin.libs.recorder.GPSLocationProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's position and heading: GPS fixes from Android's LocationManager and the compass from
 * the rotation-vector sensor, on the main thread. While started, the current fix is the latest
 * one received since start; the last fix is the latest one ever known (the system's last known
 * GPS fix at start) and survives stop; the last accurate fix is the latest one within
 * ACCURATE_METERS.
 */
public class GLVLocationManager implements GPSLocationProvider, LocationListener, SensorEventListener {

    /**
     * Minimum time between GPS updates. The minimum distance is 0, so fixes keep coming while the
     * device stands still.
     */
    public static final long MIN_TIME_MS = 1000;
    /**
     * A fix whose reported accuracy radius is at most this many metres becomes the last accurate
     * fix.
     */
    public static final double ACCURATE_METERS = 84;

    private final LocationManager mLocationManager;
    private final SensorManager mSensorManager;
    private final CopyOnWriteArrayList<GLVLocationManagerListener> mListeners = new CopyOnWriteArrayList<>();

    private boolean mStarted;
    private long mStartTime;
    private Location mLocation;
    private Location mLastLocation;
    private Location mLastAccurateLocation;
    private double mOrientation;
    /**
     * A 3×3 rotation matrix and the azimuth, pitch and roll buffers, reused by every sensor
     * reading.
     */
    private final float[] mRotation = new float[9];
    private final float[] mAngles = new float[3];

    public GLVLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Asks for GPS fixes and compass readings; without the location permission it stays stopped. */
    @SuppressLint("MissingPermission")
    public synchronized void start() {
        // Calling start again while started does nothing, so addListener can call it each time.
        if (mStarted) return;
        try {
            Location known = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The system's last known GPS fix only seeds the last fix when none is known yet. It
            // never replaces one received in an earlier run.
            if (known != null && mLastLocation == null) mLastLocation = known;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // mStarted stays false and the compass isn't registered, so a later start tries again.
            return; // no location permission: stays stopped
        }
        Sensor compass = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Without the sensor the heading keeps its previous value, 0 at first, while positions
        // still arrive.
        if (compass != null) mSensorManager.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
        mStartTime = SystemClock.elapsedRealtime();
        mStarted = true;
    }

    public synchronized void stop() {
        if (!mStarted) return;
        mLocationManager.removeUpdates(this);
        if (mSensorManager != null) mSensorManager.unregisterListener(this);
        mStarted = false;
        // Only the current fix is cleared. The last and last accurate fixes stay available after
        // stop.
        mLocation = null;
    }

    /** A listener wants fixes: this starts the manager if it isn't. */
    public void addListener(GLVLocationManagerListener listener) {
        mListeners.addIfAbsent(listener);
        // removeListener doesn't stop the manager; only stop does.
        start();
    }

    public void removeListener(GLVLocationManagerListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            // Drops a fix that arrives after stop.
            if (!mStarted) return;
            mLocation = location;
            mLastLocation = location;
            if (location.hasAccuracy() && location.getAccuracy() <= ACCURATE_METERS) mLastAccurateLocation = location;
        }
        // Listeners are called outside the lock. The copy-on-write list lets a listener remove
        // itself during this loop.
        for (GLVLocationManagerListener listener : mListeners) listener.onLocationUpdate(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // No extras are passed with the disabled provider.
        for (GLVLocationManagerListener listener : mListeners) listener.onProviderDisabled(provider, null);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
        SensorManager.getOrientation(mRotation, mAngles);
        // getOrientation gives the azimuth in radians from −π to π. Converting and wrapping puts
        // it in 0 to 360, so −90° becomes 270°.
        mOrientation = (Math.toDegrees(mAngles[0]) + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override public synchronized boolean isStarted() { return mStarted; }
    @Override public synchronized boolean isLocationValid() { return mLocation != null; }
    @Override public synchronized boolean isLastLocationValid() { return mLastLocation != null; }
    @Override public synchronized boolean isLastAccurateLocationValid() { return mLastAccurateLocation != null; }

    /** Whether the device's GPS is switched on. */
    @Override public boolean isLocationAvailable() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * These throw a NullPointerException without a current fix, so check isLocationValid first.
     */
    @Override public synchronized double getLatitude() { return mLocation.getLatitude(); }
    @Override public synchronized double getLongitude() { return mLocation.getLongitude(); }
    @Override public synchronized double getAccuracy() { return mLocation.getAccuracy(); }
    @Override public synchronized double getAltitude() { return mLocation.getAltitude(); }
    /** Metres per second. */
    @Override public synchronized double getSpeed() { return mLocation == null ? 0 : mLocation.getSpeed(); }
    /**
     * 10 m/s gives 36 km/h, and no fix gives 0.
     */
    @Override public double getSpeedKmh() { return getSpeed() * 3.6; }
    /** Compass heading, degrees clockwise from north. */
    @Override public synchronized double getOrientation() { return mOrientation; }

    /**
     * These require isLastLocationValid to be true.
     */
    @Override public synchronized double getLastLatitude() { return mLastLocation.getLatitude(); }
    @Override public synchronized double getLastLongitude() { return mLastLocation.getLongitude(); }
    @Override public synchronized double getLastAccuracy() { return mLastLocation.getAccuracy(); }

    @Override public synchronized GPSLocation getLocation() { return toGPSLocation(mLocation); }
    @Override public synchronized GPSLocation getLastLocation() { return toGPSLocation(mLastLocation); }
    @Override public synchronized GPSLocation getLastAccurateLocation() { return toGPSLocation(mLastAccurateLocation); }

    /** Milliseconds since start, 0 while stopped. */
    @Override public synchronized long getRuntime() {
        // elapsedRealtime is monotonic, so clock changes don't affect the runtime.
        return mStarted ? SystemClock.elapsedRealtime() - mStartTime : 0;
    }

    private static GPSLocation toGPSLocation(Location l) {
        if (l == null) return null;
        // Accuracy is rounded to whole metres, so 12.6 becomes 13. A null fix gives null.
        return new GPSLocation.Builder(l.getLatitude(), l.getLongitude())
                .setAltitude(l.getAltitude())
                .setAccuracyH(Math.round(l.getAccuracy()))
                .setSpeed(l.getSpeed())
                .setBearing(l.getBearing())
                .setTime(l.getTime())
                .setProvider(l.getProvider())
                .build();
    }
}
