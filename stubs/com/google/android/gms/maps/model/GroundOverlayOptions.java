/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


public final class GroundOverlayOptions {
    BitmapDescriptor image;
    float anchorU;
    float anchorV;
    float bearing;
    float zIndex;
    boolean visible = true;
    LatLng position;
    LatLngBounds bounds;
    float width;
    float height;

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
    public GroundOverlayOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public GroundOverlayOptions bearing(float bearing) { this.bearing = bearing; return this; }
    public GroundOverlayOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public GroundOverlayOptions visible(boolean visible) { this.visible = visible; return this; }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    /** Width and height in metres follow from the bounds, as on the ground at their centre. */
    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        double earth = 6371009.0;
        double midLatitude = Math.toRadians((bounds.southwest.latitude + bounds.northeast.latitude) / 2);
        width = (float) (Math.toRadians(bounds.northeast.longitude - bounds.southwest.longitude) * earth * Math.cos(midLatitude));
        height = (float) (Math.toRadians(bounds.northeast.latitude - bounds.southwest.latitude) * earth);
        return this;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
