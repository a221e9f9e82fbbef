/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.Collection;

/**
 * Setters only store values and nothing is drawn, unlike Google Maps, where each change moves or
 * redraws the image on the map.
 */
public final class GroundOverlay extends MapObject {
    private BitmapDescriptor image;
    private LatLng position;
    private LatLngBounds bounds;
    private float width;
    private float height;
    private float bearing;

    public GroundOverlay(String id, GroundOverlayOptions options, Collection<? super MapObject> owner) {
        super(id, owner);
        image = options.image;
        position = options.position;
        bounds = options.bounds;
        width = options.width;
        height = options.height;
        bearing = options.bearing;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public void setImage(BitmapDescriptor image) { this.image = image; }
    public void setPosition(LatLng position) { this.position = position; this.bounds = null; }
    public void setDimensions(float width, float height) { this.width = width; this.height = height; }
    public void setPositionFromBounds(LatLngBounds bounds) { this.bounds = bounds; }
    public void setBearing(float bearing) { this.bearing = bearing; }
}
