package com.fenvelin.libs.maps.markers;

/**
 * FLAT markers lie on the map and turn with it; FLOATING ones face the screen.
 */
public enum GMarkerType {
    FLAT,
    FLOATING
}
