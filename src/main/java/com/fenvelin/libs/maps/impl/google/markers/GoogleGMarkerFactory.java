/*
 * Hands out a new Google-backed object for each drawable kind the library asks for: marker, line,
 * polygon, circle and map drawable, with a separate instance created on every call.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import com.fenvelin.libs.maps.markers.GCircle;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMapDrawable;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerFactory;
import com.fenvelin.libs.maps.markers.GPolygon;

public class GoogleGMarkerFactory implements GMarkerFactory {

	@Override
	public GMarker newMarker() {
		return new GoogleMarker();
	}

	@Override
	public GLine newLine() {
		return new GoogleLine();
	}

	@Override
	public GPolygon newPolygon() {
		return new GooglePolygon();
	}

	@Override
	public GCircle newCircle() {
		// The circle starts with its default style and no map; setMap draws it.
		return new GoogleCircle();
	}

	@Override
	public GMapDrawable newMapDrawable() {
		return new GoogleMapDrawable();
	}

}
