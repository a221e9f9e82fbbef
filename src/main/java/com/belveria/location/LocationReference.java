package com.belveria.location;

import android.location.Location;

import com.fenvelin.libs.geo.GLVLocationManager;
import com.fenvelin.libs.geo.GLVLocationManagerListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The point lists measure distances from and sort by: the device's position, or a point the user
 * chose. Its listeners hear of each new position and of a change of reference.
 */
public class LocationReference implements GLVLocationManagerListener {

    /** The reference is the device's position. */
    public static final int REFERENCE_USER_LOCATION = 0;
    /** The reference is a point the user chose. */
    public static final int REFERENCE_CHOSEN_POINT = 1;

    public interface LocationReferenceListener {
        void onLocationReferenceChanged(int locationReference);

        void onLocationUpdate(Location location);
    }

    private static LocationReference sInstance;

    private final CopyOnWriteArrayList<LocationReferenceListener> mListeners = new CopyOnWriteArrayList<>();
    private int mLocationReference = REFERENCE_USER_LOCATION;
    private Location mChosenPoint;
    private Location mLastLocation;
    private GLVLocationManager mManager;

    public static synchronized LocationReference instance() {
        if (sInstance == null) sInstance = new LocationReference();
        return sInstance;
    }

    /**
     * @return the point of reference, or null while the device's position is not known
     */
    public Location getReference() {
        if (mLocationReference == REFERENCE_CHOSEN_POINT) return mChosenPoint;
        if (mLastLocation == null) {
            GLVLocationManager manager = LocationManagerFactory.getLocationManager();
            if (!manager.isLastLocationValid()) return null;
            Location last = new Location("gps");
            last.setLatitude(manager.getLastLatitude());
            last.setLongitude(manager.getLastLongitude());
            return last;
        }
        return mLastLocation;
    }

    /**
     * @return REFERENCE_USER_LOCATION or REFERENCE_CHOSEN_POINT
     */
    public int getLocationReference() {
        return mLocationReference;
    }

    /**
     * Measures from the given point; null goes back to the device's position.
     */
    public void setReference(Location point) {
        mChosenPoint = point;
        mLocationReference = point == null ? REFERENCE_USER_LOCATION : REFERENCE_CHOSEN_POINT;
        for (LocationReferenceListener listener : mListeners) listener.onLocationReferenceChanged(mLocationReference);
    }

    /**
     * The first listener starts the device's position updates (of the running application's
     * location manager).
     */
    public synchronized void addListener(LocationReferenceListener listener) {
        mListeners.addIfAbsent(listener);
        GLVLocationManager manager = LocationManagerFactory.getLocationManager();
        if (manager != mManager) {
            if (mManager != null) mManager.removeListener(this);
            mManager = manager;
            mLastLocation = null;
            manager.addListener(this);
            manager.start();
        }
    }

    public synchronized void removeListener(LocationReferenceListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onLocationUpdate(Location location) {
        mLastLocation = location;
        if (mLocationReference != REFERENCE_USER_LOCATION) return;
        for (LocationReferenceListener listener : mListeners) listener.onLocationUpdate(location);
    }

    @Override
    public void onProviderDisabled(String provider, Object extras) {
    }
}
