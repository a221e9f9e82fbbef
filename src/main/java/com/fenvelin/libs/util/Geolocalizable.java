package com.fenvelin.libs.util;

import android.location.Location;

/**
 * Something that sits at a place on the earth.
 */
public interface Geolocalizable {
    /**
     * @return the position, or null when it is not known
     */
    Location getLocation();
}
