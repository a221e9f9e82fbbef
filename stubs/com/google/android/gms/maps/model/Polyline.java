/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline extends MapObject {
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean clickable;
    private List<PatternItem> pattern;

    public Polyline(String id, PolylineOptions options, Collection<? super MapObject> owner) {
        super(id, owner);
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        zIndex = options.zIndex;
        clickable = options.clickable;
        visible = options.visible;
        pattern = options.pattern;
    }

    /**
     * Only stores a copy of the points; in Google Maps setPoints redraws the line through them.
     */
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public void setWidth(float width) { this.width = width; }
    public void setColor(int color) { this.color = color; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public void setPattern(List<PatternItem> pattern) { this.pattern = pattern; }
}
