package com.fenvelin.libs.maps.layers.util;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.Location;
import com.fenvelin.libs.maps.markers.GMarker;

/**
 * Makes the marker a line decoration puts at a point of the line (an arrow, a mileage label):
 * angle is the line's bearing there, mileage the distance from its start in metres.
 */
public interface LayerFactory {
    GMarker createMarker(GMap map, LineDecoratorFactory factory, Location coord, float angle, float mileage);
}
