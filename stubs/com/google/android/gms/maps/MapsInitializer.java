/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): the
 * stand-in needs no initialisation.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
