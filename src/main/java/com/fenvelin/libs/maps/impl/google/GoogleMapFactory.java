/*
 * Produces the Google Maps versions of the map container and the map fragment; setupWithContext
 * needs no preparation and does nothing.
 */
package com.fenvelin.libs.maps.impl.google;

import android.content.Context;

import com.fenvelin.libs.maps.GMapFactory;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.MapContainer;

public class GoogleMapFactory implements GMapFactory {

	@Override
	public void setupWithContext(Context aContext) {
		
	}

	@Override
	public MapContainer newMapContainer(Context aContext) {
		return new GoogleMapContainer(aContext);
	}

	@Override
	public GMapFragment newMapFragment() {
		return new GoogleMapFragment();
	}

}
