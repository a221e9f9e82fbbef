/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.Collection;

public final class Polygon extends MapObject {
    private boolean clickable;

    public Polygon(String id, PolygonOptions options, Collection<? super MapObject> owner) {
        super(id, owner);
        clickable = options.clickable;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public void setClickable(boolean clickable) { this.clickable = clickable; }
}
