package com.fenvelin.libs.maps;

/**
 * A camera position. A NaN number or a null target means "keep the current value"; a bbox, when
 * set, is the area to show.
 */
public class GCameraPosition {

	public double orientation = Double.NaN;
	public double tilt = Double.NaN;
	public double zoom = Double.NaN;
	public GLatLng target;
	public BBOX bbox;

	@Override
	public String toString() {
		return "target=" + target + " zoom=" + zoom + " tilt=" + tilt + " orientation=" + orientation + " bbox=" + bbox;
	}
}
