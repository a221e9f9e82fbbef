package com.belveria.maps.utils;

import com.fenvelin.libs.maps.markers.GMarker;

/**
 * A map marker as an element of a cluster model.
 */
public class MarkerWrapper {
    private final GMarker mMarker;

    public MarkerWrapper(GMarker marker) {
        mMarker = marker;
    }

    public GMarker getMarker() {
        return mMarker;
    }
}
