package com.fenvelin.libs.maps;

import android.location.Location;

/**
 * Where the map's location dot comes from.
 */
public interface GLocationSource {
	boolean isEnabled();
	Location getLocation();
}
