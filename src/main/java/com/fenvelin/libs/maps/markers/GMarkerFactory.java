package com.fenvelin.libs.maps.markers;

/**
 * Makes an engine's map objects, each new and off the map.
 */
public interface GMarkerFactory {
    GMarker newMarker();
    GLine newLine();
    GPolygon newPolygon();
    GCircle newCircle();
    GMapDrawable newMapDrawable();
}
