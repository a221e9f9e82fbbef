/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


public class PatternItem {
    final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
