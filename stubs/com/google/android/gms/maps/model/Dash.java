/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
