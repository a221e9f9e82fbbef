/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.Collection;

public final class Marker extends MapObject {
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private float alpha;
    private boolean flat;
    private String title;
    private String snippet;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, Collection<? super MapObject> owner) {
        super(id, owner);
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        alpha = options.alpha;
        flat = options.flat;
        visible = options.visible;
        zIndex = options.zIndex;
        title = options.title;
        snippet = options.snippet;
    }

    /**
     * These setters only store their values, and showInfoWindow only sets a flag; in Google Maps
     * each one changes the marker drawn on the map or opens its info window.
     */
    public void setPosition(LatLng position) { this.position = position; }
    public LatLng getPosition() { return position; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public void setTitle(String title) { this.title = title; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void showInfoWindow() { infoWindowShown = true; }
}
