/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
