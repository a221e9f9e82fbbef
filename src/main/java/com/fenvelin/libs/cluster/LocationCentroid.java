/*
 * Groups objects into one cluster placed at the arithmetic mean of their latitudes and longitudes.
 * Running sums keep the centre from needing a pass over the elements.
 */
package com.fenvelin.libs.cluster;

import android.location.Location;

import com.fenvelin.libs.util.Geolocalizable;

import java.util.ArrayList;
import java.util.List;

/**
 * A cluster: the objects grouped together, placed at their mean position.
 */
public class LocationCentroid implements Geolocalizable {
    private final List<Geolocalizable> mElements = new ArrayList<>();
    private double mLatitudeSum, mLongitudeSum;

    /** Adds an object that has a position. */
    public void add(Geolocalizable element) {
        mElements.add(element);
        // The element's location must be non-null. Only add changes the sums, so they match the
        // list only while elements are added this way.
        mLatitudeSum += element.getLocation().getLatitude();
        mLongitudeSum += element.getLocation().getLongitude();
    }

    public List<Geolocalizable> getElements() {
        return mElements;
    }

    @Override
    public Location getLocation() {
        if (mElements.isEmpty()) return null;
        Location centre = new Location("cluster");
        // Latitudes 10 and 20 give (10 + 20) / 2 = 15.
        centre.setLatitude(mLatitudeSum / mElements.size());
        centre.setLongitude(mLongitudeSum / mElements.size());
        return centre;
    }
}
