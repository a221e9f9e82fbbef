package com.fenvelin.libs.maps.markers;

/**
 * The point of an image that sits on the map position. Values up to 1 are fractions of the
 * image's size; larger ones are pixels.
 */
public class GAnchor {
    public double x;
    public double y;

    public GAnchor(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
