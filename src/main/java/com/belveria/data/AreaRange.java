package com.belveria.data;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;

import java.util.ArrayList;

/**
 * A preset extent of a map area download: a square of a few kilometres a side.
 */
public class AreaRange {

    private static final int[] SIDES_KM = {2, 5, 10, 25, 50};
    private static final double KM_PER_DEGREE = 111.32;

    private final int mSideKm;

    public AreaRange(int sideKm) {
        mSideKm = sideKm;
    }

    /** @return the presets, smallest first */
    public static ArrayList<AreaRange> buildRanges() {
        ArrayList<AreaRange> ranges = new ArrayList<>();
        for (int side : SIDES_KM) ranges.add(new AreaRange(side));
        return ranges;
    }

    public int getSideKm() {
        return mSideKm;
    }

    /** @return the square of this extent centred on the point */
    public BBOX getBBOXFromCenter(GLatLng center) {
        double halfLat = mSideKm / 2.0 / KM_PER_DEGREE;
        double halfLng = halfLat / Math.cos(Math.toRadians(center.getLatitude()));
        return new BBOX(center.getLongitude() - halfLng, center.getLongitude() + halfLng,
                center.getLatitude() - halfLat, center.getLatitude() + halfLat);
    }
}
