/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10;
    int color = 0xff000000;
    float zIndex;
    boolean clickable;
    boolean visible = true;
    List<PatternItem> pattern;

    public PolylineOptions width(float width) { this.width = width; return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public PolylineOptions clickable(boolean clickable) { this.clickable = clickable; return this; }
    public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolylineOptions pattern(List<PatternItem> pattern) { this.pattern = pattern; return this; }

    public List<LatLng> getPoints() {
        return points;
    }
}
