package com.fenvelin.libs.maps.markers;

/**
 * A polygon, with an optional marker standing for it (callout, clicks). A polygon that is part of
 * another has that polygon as parent.
 */
public interface GPolygon extends GVectorObject {
    GMarker getMarker();
    boolean isClickable();
}
