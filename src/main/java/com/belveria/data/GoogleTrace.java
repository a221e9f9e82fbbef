/*
 * Extends Trace to rebuild its segments as a GLatLngPath: getPath casts each segment to an Android
 * Location and adds its latitude and longitude as one GLatLng, keeping segment order.
 */
package com.belveria.data;

import android.location.Location;

import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLatLngPath;
import com.fenvelin.libs.maps.LocationPath;

public class GoogleTrace extends Trace {

	public GoogleTrace(LocationPath path) {
		super(path);
	}

	public GLatLngPath getPath(){
		GLatLngPath path = new GLatLngPath();
		for(int i=0;i<getSegments().size();i++){
			Location loc = (Location) getSegments().get(i);
			path.addPoint(new GLatLng(loc.getLatitude(), loc.getLongitude()));
		}
		return path;
	}
}
