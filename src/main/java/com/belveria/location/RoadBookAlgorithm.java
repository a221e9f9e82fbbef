/*
 * Samples points at a fixed spacing along a polyline trail and turns them into one mean bearing.
 * getSamples starts at a given position on the segment that begins at a chosen trail point, then
 * walks the following segments. It drops a sample every gapDistance metres and carries the unused
 * part of the gap across segment ends. The GetDirectionAngle methods then average bearings, either
 * from one origin to each sample or between consecutive samples. They use a circular mean so that
 * angles on either side of north do not cancel.
 */
package com.belveria.location;

import android.location.Location;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvelin.libs.util.android.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;

class RoadBookAlgorithm
{
	/**
	 * Returns null when an argument is null, when geoPointer is not in points, or when it is the
	 * last point, since no segment follows it. Otherwise returns at most numberOfPoints samples,
	 * and fewer, even none, when the trail runs out first.
	 */
	@Nullable
	public static ArrayList<Location> getSamples(ArrayList<Location> points, Location from, Location geoPointer, double gapDistance, int numberOfPoints)
	{
		if ( points == null || from == null || geoPointer == null )
		{
			return null;
		}

		int start = GetIndexOfElement( points, geoPointer );
		if ( start == -1 || start > points.size() - 2 )
		{
			return null;
		}

		ArrayList<Location> samples = new ArrayList<>( numberOfPoints );
		double remainingDistance = gapDistance;


		// Only the first segment starts at from; each later one starts at its own trail point.
		Location lastStart = from;
		for ( int index = start; index < points.size() - 1; index++ )
		{
			if ( index != start )
			{
				lastStart = points.get( index );
			}

			Location lastEnd = points.get( index + 1 );
			Location[] s = getSamplesOnSegment( lastStart, lastEnd, remainingDistance, numberOfPoints );
			// The segment is shorter than the distance still owed, so its whole length is paid off
			// and the count goes on into the next segment.
			if ( s.length == 0 )
			{
				remainingDistance -= GeoUtils.distanceBetween( lastStart.getLatitude(), lastStart.getLongitude(), lastEnd.getLatitude(), lastEnd.getLongitude() );
				if ( remainingDistance <= 0 )
				{
					remainingDistance = gapDistance;
				}
			}
			else
			{
				// Only the first sample is kept, because it was spaced by the leftover distance;
				// the rest are redone at full gapDistance from it. Example with gap 10, a 25 m
				// segment and 10 owed: samples fall at 10 and 20. distanceToEnd is 15, so
				// resampling from 10 gives 20, leaving 5 to the end. remainingDistance becomes 5,
				// and the next segment gets its first sample 5 m in.
				samples.add( s[0] );
				double distanceToEnd = GeoUtils.distanceBetween( s[0].getLatitude(), s[0].getLongitude(), lastEnd.getLatitude(), lastEnd.getLongitude() );
				if ( distanceToEnd >= gapDistance )
				{
					Location[] subSamples = getSamplesOnSegment( s[0], lastEnd, gapDistance, numberOfPoints );
					Collections.addAll( samples, subSamples );
					Location lastSubSample = subSamples[subSamples.length - 1];
					distanceToEnd = GeoUtils.distanceBetween( lastSubSample.getLatitude(), lastSubSample.getLongitude(), lastEnd.getLatitude(), lastEnd.getLongitude() );
				}
				remainingDistance = gapDistance - distanceToEnd;
			}
			// Sub-samples can push the list past numberOfPoints, so it is cut back to that limit.
			if ( samples.size() == numberOfPoints )
			{
				break;
			}
			else if ( samples.size() > numberOfPoints )
			{
				samples = new ArrayList<>( samples.subList( 0, numberOfPoints ) );
				break;
			}
		}
		ShowDistancesBetweenPoints( samples );
		return samples;
	}


	/**
	 * Returns min(floor(length / sampleLength), maxOut) points, the first one sampleLength past
	 * start. Latitude and longitude are interpolated linearly, each step being sampleLength/length
	 * of the whole difference. Spacing is therefore in metres only as far as the segment is
	 * straight in degrees. The result is empty for null ends, for maxOut of zero or less, or for a
	 * negative ratio.
	 */
	private static Location[] getSamplesOnSegment(Location start, Location end, double sampleLength, int maxOut)
	{
		if ( start == null || end == null )
		{
			return new Location[0];
		}
		if ( maxOut <= 0 )
		{
			return new Location[0];
		}

		double samplesOnSegment = getDoubleNumberOfSampleOnSegment( start, end, sampleLength );
		if ( samplesOnSegment < 0 )
		{
			return new Location[0];
		}

		double stepLatitude = ( end.getLatitude() - start.getLatitude() ) / samplesOnSegment;
		double stepLongitude = ( end.getLongitude() - start.getLongitude() ) / samplesOnSegment;
		Location[] samples;
		if ( samplesOnSegment < maxOut )
		{
			samples = new Location[(int) samplesOnSegment];
		}
		else
		{
			samples = new Location[maxOut];
		}
		for ( int index = 1; index < samples.length + 1; index++ )
		{
			double latitude = start.getLatitude() + index * stepLatitude;
			double longitude = start.getLongitude() + index * stepLongitude;
			Location geoPoint = new Location( "fenvelin" );
			geoPoint.setLatitude( latitude );
			geoPoint.setLongitude( longitude );
			samples[index - 1] = geoPoint;
		}
		return samples;
	}

	/**
	 * Ratio of the GeoUtils segment length to distance; a null point gives 0.
	 */
	private static double getDoubleNumberOfSampleOnSegment(Location p1, Location p2, double distance)
	{
		if ( p1 == null || p2 == null )
		{
			return 0;
		}
		double dist = GeoUtils.distanceBetween( p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude() );
		return dist / distance;
	}

	/*  args[] is an array of degree angles  */
	@Nullable
	private static final Double computeMeanAngle(final ArrayList<Double> args)
	{
		// Sums the sine and cosine of each angle and takes atan2 of the sums, so 350 and 10
		// average to 0 rather than 180. The result lies between -180 and 180. It is null for an
		// empty list or when both sums are exactly zero.
		if ( !args.isEmpty() )
		{
			double x = 0.0, y = 0.0;

			for ( Double anArg : args )
			{
				x += Math.sin( Math.toRadians( anArg ) );
				y += Math.cos( Math.toRadians( anArg ) );
			}

			if ( 0 == x && 0 == y )
			{
				return null;
			}

			return Math.toDegrees( Math.atan2( x, y ) );
		}

		return null;
	}

	/**
	 * Mean bearing from geoPointer to each sample; samples equal to geoPointer add no bearing.
	 * Null when samples is null or has fewer than two entries.
	 */
	@Nullable
	public static Double GetDirectionAngle(ArrayList<Location> samples, Location geoPointer)
	{
		if ( samples != null && samples.size() >= 2 )
		{
			ArrayList<Double> angles = new ArrayList<>( samples.size() );

			for ( Location s : samples )
			{
				Double angle = GetDirectionAngleBetween( geoPointer, s );
				if ( angle != null )
				{
					angles.add( angle );
				}
			}

			return computeMeanAngle( angles );
		}
		return null;
	}

	/**
	 * Mean of the bearings of consecutive sample pairs, so n samples give at most n-1 bearings;
	 * repeated points add none.
	 */
	@Nullable
	public static Double GetDirectionAngle(ArrayList<Location> samples)
	{
		if ( samples != null && samples.size() >= 2 )
		{
			int length = samples.size();

			ArrayList<Double> angles = new ArrayList<>( length );

			Location pStart = samples.get( 0 );
			for ( int i = 1; i < length; ++i )
			{
				Location pEnd = samples.get( i );

				Double angle = GetDirectionAngleBetween( pStart, pEnd );
				if ( angle != null )
				{
					angles.add( angle );
				}

				pStart = pEnd;
			}

			return computeMeanAngle( angles );
		}

		return null;
	}

	/**
	 * Planar bearing in degrees, clockwise from north, built from raw latitude and longitude
	 * differences. For example, +1 lat and +1 lon gives 45; +1 lat and -1 lon gives 135 + 180 =
	 * 315. Due north or south divides by zero into an infinite tangent, which gives 0 or 180; only
	 * two equal points have no bearing.
	 */
	@Nullable
	public static Double GetDirectionAngleBetween(Location from, Location to)
	{
		Double angle;
		if ( from == null || to == null || ( from.getLongitude() == to.getLongitude() && from.getLatitude() == to.getLatitude() ) )
		{
			angle = null;
		}
		else
		{
			angle = 90.0 - Math.toDegrees( Math.atan( ( to.getLatitude() - from.getLatitude() ) / ( to.getLongitude() - from.getLongitude() ) ) );
			// Before this shift the value lies from 0 to 180, so eastward bearings stay in 0 to
			// 180 and westward ones move to 180 to 360.
			if ( to.getLongitude() < from.getLongitude() )
			{
				angle += 180;
			}

			if ( Double.isNaN( angle ) )
			{
				angle = 0.0;
			}
		}
		return angle;
	}

	/**
	 * Logs at debug level the distance from each sample to the next, stopping one pair before the
	 * end.
	 */
	private static void ShowDistancesBetweenPoints(ArrayList<Location> points)
	{
		for ( int index = 1; index < points.size() - 1; index++ )
		{
			Log.d( "KIRA", "" + GeoUtils.distanceBetween( points.get( index - 1 ).getLatitude(), points.get( index - 1 ).getLongitude(), points.get( index ).getLatitude(), points.get( index ).getLongitude() ) );
		}
	}

	/**
	 * Returns the index of the very point first: a trail that passes the same place twice has
	 * equal points. Else the first match by exact double equality.
	 */
	private static int GetIndexOfElement(ArrayList<Location> points, Location element)
	{
		int i, size = points.size();

		for ( i = 0; i < size; ++i )
		{
			if ( points.get( i ) == element ) return i;
		}

		for ( i = 0; i < size; ++i )
		{
			Location e = points.get( i );
			if ( element.getLatitude() == e.getLatitude() && element.getLongitude() == e.getLongitude() )
			{
				return i;
			}
		}

		return -1;
	}
}
