/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
