package com.fenvelin.libs.maps;

import java.util.Vector;

/**
 * An ordered list of points, the geometry of a line.
 */
public class GLatLngPath {

	private final Vector<GLatLng> coordinates;

	public GLatLngPath() {
		this(new Vector<GLatLng>());
	}

	public GLatLngPath(Vector<GLatLng> coordinates) {
		this.coordinates = coordinates;
	}

	public void addPoint(GLatLng point) {
		coordinates.add(point);
	}

	public Vector<GLatLng> getCoordinates() {
		return coordinates;
	}
}
