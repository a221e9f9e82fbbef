package com.fenvelin.libs.maps.markers;

import com.fenvelin.libs.maps.GLatLng;

/**
 * A circle on the ground, its radius in metres.
 */
public interface GCircle extends GVectorObject {
    void setPosition(GLatLng position);
    GLatLng getPosition();
    void setRadius(float radius);
    float getRadius();
    void setStrokeWidth(float width);
    float getStrokeWidth();
    void setStrokeColor(int color);
    int getStrokeColor();
    void setFillColor(int color);
    int getFillColor();
}
