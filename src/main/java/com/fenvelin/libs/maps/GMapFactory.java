package com.fenvelin.libs.maps;

import android.content.Context;

/**
 * A map engine ("driver"): makes its map views.
 */
public interface GMapFactory {
	void setupWithContext(Context context);
	MapContainer newMapContainer(Context context);
	GMapFragment newMapFragment();
}
