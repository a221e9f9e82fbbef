/*
 * Passes Google Maps info-window requests to the library's own adapter: the native marker is
 * looked up in the controller, and only a tracked marker with callout enabled gets its contents
 * from the wrapped GInfoWindowAdapter.
 */
package com.fenvelin.libs.maps.impl.google.components;

import android.view.View;

import com.fenvelin.libs.maps.components.GInfoWindowAdapter;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.markers.GMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class GoogleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private GoogleControllerImpl				mMap;
	private GInfoWindowAdapter					mAdapter;

	public GoogleInfoWindowAdapter(GoogleControllerImpl map, GInfoWindowAdapter adapter) {
		mMap = map;
		mAdapter = adapter;
	}

	@Override
	public View getInfoContents(Marker marker) {
		GMarker m = (GMarker) mMap.findElement(marker);
		// A null result from getInfoContents makes Google Maps fall back to its default
		// info-window contents.
		if (m == null) {
			return null;
		}

		if (!m.isCalloutEnabled()) {
			return null;
		}

		return mAdapter.getInfoWindowContents(m);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

}
