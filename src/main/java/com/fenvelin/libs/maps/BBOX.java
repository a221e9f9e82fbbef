/*
 * A latitude/longitude box with public bounds: parsed from text, tested for points and measured on
 * a sphere.
 */
package com.fenvelin.libs.maps;

/**
 * A bounding box in degrees: x is the longitude, y the latitude.
 */
public class BBOX {

	private static final double EARTH_RADIUS_KM = 6371.0;

	public double xmin;
	public double xmax;
	public double ymin;
	public double ymax;

	public BBOX(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	/** Parses "minLon,minLat,maxLon,maxLat". */
	public static BBOX parseBBOX(String bbox) {
		String[] parts = bbox.split(",");
		double x1 = Double.parseDouble(parts[0].trim());
		double y1 = Double.parseDouble(parts[1].trim());
		double x2 = Double.parseDouble(parts[2].trim());
		double y2 = Double.parseDouble(parts[3].trim());
		// Corners may come in either order: "10,50,5,45" gives xmin 5, xmax 10, ymin 45, ymax 50.
		return new BBOX(Math.min(x1, x2), Math.max(x1, x2), Math.min(y1, y2), Math.max(y1, y2));
	}

	public boolean contains(Location l) {
		// Bounds are inclusive, so a point on an edge is inside.
		return l.getLatitude() >= ymin && l.getLatitude() <= ymax && l.getLongitude() >= xmin && l.getLongitude() <= xmax;
	}

	/** Area on the sphere, in km². */
	public double getAreaKm2() {
		double dLng = Math.toRadians(xmax - xmin);
		double dSin = Math.sin(Math.toRadians(ymax)) - Math.sin(Math.toRadians(ymin));
		// R²·Δλ·(sin φmax − sin φmin), where a 1° by 1° box at the equator gives about 12,364 km².
		return Math.abs(EARTH_RADIUS_KM * EARTH_RADIUS_KM * dLng * dSin);
	}

	@Override
	public String toString() {
		// Written in the order parseBBOX reads, so the text parses back to the same box.
		return xmin + "," + ymin + "," + xmax + "," + ymax;
	}
}
