/*
 * Converts points and bounding boxes between the library's GLatLng and BBOX types and Google Maps
 * LatLng and LatLngBounds, mapping BBOX x values to longitude and y values to latitude.
 */
package com.fenvelin.libs.maps.impl.google.util;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.util.GLog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GoogleConverter {
	public static LatLng LatLngFromGLatLng(GLatLng pointLatLng){
		return new LatLng(pointLatLng.getLatitude(), pointLatLng.getLongitude());
	}
	
	public static GLatLng GLatLngFromLatLng(LatLng latlng){
		return new GLatLng(latlng.latitude, latlng.longitude);
	}

	public static LatLngBounds LatLngBoundsFromBBOX(BBOX pBbox) {
		// BBOX y is latitude and x is longitude, so each LatLng is built as (y, x).
		LatLng southwest = new LatLng(pBbox.ymin, pBbox.xmin);
		LatLng northeast = new LatLng(pBbox.ymax, pBbox.xmax);
		
		return new LatLngBounds(southwest, northeast);
	}
	
	public static BBOX BBOXFromLatLngBounds(LatLngBounds llb) {
		LatLng southwest = llb.southwest;
		LatLng northeast = llb.northeast;

		double xmin = southwest.longitude;
		double xmax = northeast.longitude;
		double ymin = southwest.latitude;
		double ymax = northeast.latitude;
		
		//Longitudes inversées : on prend toute l'étendue en longitude
		if(xmin > xmax) {
			// LatLngBounds crossing the antimeridian, such as 170 to -170, have west greater than
			// east; the box then widens to cover every longitude.
			GLog.w(GoogleConverter.class, "Wrong longitudes in LatLngBounds. Probably a bug in GoogleMaps");
			xmin = -180.0;
			xmax = 180.0;
		}

		//Latitudes inversées : on prend toute l'étendue en latitude
		if(ymin > ymax) {
			GLog.w(GoogleConverter.class, "Wrong latitudes in LatLngBounds. Probably a bug in GoogleMaps");
			// Inverted latitudes fall back to a fixed band of -85 to 85 rather than the full -90
			// to 90.
			ymin = -85.0;
			ymax = 85.0;
		}
		
		return new BBOX(xmin, xmax, ymin, ymax);
	}

}
