/*
 * Immutable latitude/longitude pair passed between the map API and each engine. Value equality
 * lets points serve as hash keys, and toString prints "lat,lon", for example 45.5,6.2.
 */
package com.fenvelin.libs.maps;

/**
 * A geographic point (WGS84 degrees), independent of the map engine.
 */
public class GLatLng {

	private final double latitude;
	private final double longitude;

	public GLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GLatLng)) return false;
		GLatLng other = (GLatLng) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// Double.hashCode, so equal points hash alike.
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
