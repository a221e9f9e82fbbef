package com.belveria.data;

import com.fenvelin.libs.maps.BBOX;

/**
 * A named place: a country, an area, a commune or a locality, at a point and, when known, within a
 * box.
 */
public class Toponym {

    private final String mName;
    private final double mLatitude;
    private final double mLongitude;
    private final BBOX mBbox;

    public Toponym(String name, double latitude, double longitude, BBOX bbox) {
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
        mBbox = bbox;
    }

    public String getName() {
        return mName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @return the box of the place, or null when only its point is known
     */
    public BBOX getBbox() {
        return mBbox;
    }

    @Override
    public String toString() {
        return mName;
    }
}
