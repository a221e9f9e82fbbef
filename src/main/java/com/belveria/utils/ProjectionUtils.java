package com.belveria.utils;

import android.location.Location;

import com.fenvelin.libs.util.android.GeoUtils;

import java.util.ArrayList;

/**
 * Point-to-polyline projection used to follow a trail.
 */
public class ProjectionUtils
{
	/** A fix further than this from the trail (in metres) is off the track. */
	public static final double ON_TRACK_TOLERANCE = 50.0;

	public enum Direction
	{
		CORRECT_DIRECTION,
		OPPOSITE_DIRECTION,
		UNKNOWN_DIRECTION
	}

	/**
	 * Projects p onto the segments between points[start] and points[end]. Returns
	 * { projected Location, the start point of the matched segment (the list's own instance),
	 * the distance in metres from p to the projection (Double) }, or null when the range holds no
	 * point, or when withTolerance is set and the closest segment is further than
	 * ON_TRACK_TOLERANCE. On equal distances the first segment wins.
	 */
	public static Object[] GetClosestPoint(ArrayList<Location> points, int start, int end, Location p, boolean withTolerance)
	{
		if ( points == null || p == null || start < 0 || end >= points.size() || start > end )
		{
			return null;
		}

		Location bestStart = null;
		double bestLat = 0, bestLon = 0, bestDistance = Double.MAX_VALUE;
		// Local plane around p: metres per degree of latitude and of longitude.
		double ky = Math.PI / 180 * 6371000;
		double kx = ky * Math.cos(Math.toRadians(p.getLatitude()));

		// Each index starts a segment to the next one; a single point range has no segment, and the
		// point itself is the projection.
		for ( int i = start; i <= Math.max(start, end - 1); i++ )
		{
			Location a = points.get(i);
			Location b = i < end ? points.get(i + 1) : a;
			double ax = (a.getLongitude() - p.getLongitude()) * kx, ay = (a.getLatitude() - p.getLatitude()) * ky;
			double dx = (b.getLongitude() - a.getLongitude()) * kx, dy = (b.getLatitude() - a.getLatitude()) * ky;
			double len2 = dx * dx + dy * dy;
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
			double lat = a.getLatitude() + t * (b.getLatitude() - a.getLatitude());
			double lon = a.getLongitude() + t * (b.getLongitude() - a.getLongitude());
			double distance = GeoUtils.distanceBetween(p.getLatitude(), p.getLongitude(), lat, lon);
			if ( distance < bestDistance )
			{
				bestDistance = distance;
				bestStart = a;
				bestLat = lat;
				bestLon = lon;
			}
		}

		if ( withTolerance && bestDistance > ON_TRACK_TOLERANCE )
		{
			return null;
		}

		Location projected = new Location("Fenvelin");
		projected.setLatitude(bestLat);
		projected.setLongitude(bestLon);
		return new Object[]{ projected, bestStart, bestDistance };
	}
}
