package com.fenvelin.libs.geo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fenvelin.libs.app.App;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's GPS fixes, relayed to listeners (interim: owned by dem). It starts with its first
 * listener and stops after its last.
 */
public class GLVLocationManager implements LocationListener {

    private final CopyOnWriteArrayList<GLVLocationManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private Location mLocation;
    private boolean mStarted = false;

    @SuppressLint("MissingPermission")
    public synchronized void start() {
        if (mStarted) return;
        LocationManager lm = (LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            mStarted = true;
        } catch (SecurityException e) {
            mStarted = false;
        }
    }

    public boolean isStarted() { return mStarted; }
    public boolean isLocationValid() { return mLocation != null; }
    public double getLatitude() { return mLocation != null ? mLocation.getLatitude() : 0; }
    public double getLongitude() { return mLocation != null ? mLocation.getLongitude() : 0; }
    public double getAccuracy() { return mLocation != null && mLocation.hasAccuracy() ? mLocation.getAccuracy() : Double.NaN; }
    public Double getOrientation() { return mLocation != null && mLocation.hasBearing() ? (double) mLocation.getBearing() : null; }

    public void addListener(GLVLocationManagerListener listener) {
        mListeners.addIfAbsent(listener);
        start();
    }

    public void removeListener(GLVLocationManagerListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mStarted) {
            ((LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            mStarted = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        for (GLVLocationManagerListener l : mListeners) l.onLocationUpdate(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        for (GLVLocationManagerListener l : mListeners) l.onProviderDisabled(provider, null);
    }
}
