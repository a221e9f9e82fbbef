/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    boolean clickable;
    boolean visible = true;
    float zIndex;

    public PolygonOptions clickable(boolean clickable) { this.clickable = clickable; return this; }
    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolygonOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
}
