/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.Collection;

/**
 * Setters only store values here and nothing is ever drawn, whereas a Google Maps circle redraws
 * on each change.
 */
public final class Circle extends MapObject {
    private LatLng center;
    private double radius;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;

    public Circle(String id, CircleOptions options, Collection<? super MapObject> owner) {
        super(id, owner);
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public void setCenter(LatLng center) { this.center = center; }
    public void setRadius(double radius) { this.radius = radius; }
    public void setStrokeWidth(float width) { this.strokeWidth = width; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public void setFillColor(int color) { this.fillColor = color; }
}
