package com.belveria.location;

import android.location.Location;

/**
 * The reference point of distances and of sorts by proximity (the user's position or a chosen
 * place). Interim: only what the list queries ask (owned by the model helper).
 */
public class LocationReference {

    private static LocationReference sInstance;

    private Location mReference;

    public static synchronized LocationReference instance() {
        if (sInstance == null) sInstance = new LocationReference();
        return sInstance;
    }

    /** The reference point, null while there is none. */
    public Location getReference() {
        return mReference;
    }
}
