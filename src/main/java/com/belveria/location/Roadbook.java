/*
 * Keeps a trail and turns the user's place on it into a direction angle. getDirectionAngle asks
 * the ProjectionLocationManager for the latest projection. On the track, it looks
 * gapDistanceFurther ahead with RoadBookAlgorithm, samples from there and averages bearings from
 * the projection. Off the track, it first projects the raw location with ProjectionUtils. The
 * angle, the samples and the projection they came from are kept, so calls with an unchanged
 * projection return the stored angle.
 */
package com.belveria.location;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenvelin.libs.geo.GLVLocationManager;
import com.belveria.utils.ProjectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Roadbook
{
	public static final double GAP_DISTANCE = 10.0;
	public static final int NUMBER_OF_POINTS = 5;
	public static final double GAP_DISTANCE_ROADBOOK_FURTHER = 10.0;

	/**
	 * Sampling settings: gapDistance is the spacing between samples, numOfPoints their maximum
	 * count, and gapDistanceFurther how far ahead of the projection sampling starts on the track.
	 */
	public static class Config
	{
		public final double gapDistance;
		public final int numOfPoints;
		public final double gapDistanceFurther;
		public Config( double gapDistance, int numOfPoints, double gapDistanceFurther){
			this.gapDistance = gapDistance;
			this.numOfPoints = numOfPoints;
			this.gapDistanceFurther = gapDistanceFurther;
		}
	}


	private List<Location> trailPoints;

	private GLVLocationManager locationManager;
	private ProjectionLocationManager projectionLocationManager;

	/**
	 * Cache for getDirectionAngle; oldProjectedGeoPointer is set only on the on-track path, so
	 * only that path's result is reused without recomputing.
	 */
	@Nullable private Double oldCalculatedAngle;
	@Nullable private ArrayList<Location> samples;
	@Nullable private Location oldProjectedGeoPointer;
	private Config mConfig;

	public Roadbook(GLVLocationManager locationManager, ProjectionLocationManager projectionLocationManager)
	{
		this.locationManager = locationManager;
		this.projectionLocationManager = projectionLocationManager;
		this.trailPoints = new ArrayList<>();
		mConfig = new Config(GAP_DISTANCE, NUMBER_OF_POINTS, GAP_DISTANCE_ROADBOOK_FURTHER);
	}

	public Roadbook(GLVLocationManager locationManager, ProjectionLocationManager projectionLocationManager, @NonNull Config config)
	{
		this.locationManager = locationManager;
		this.projectionLocationManager = projectionLocationManager;
		this.trailPoints = new ArrayList<>();
		mConfig = config;
	}

	public void setConfig(Config mConfig) {
		this.mConfig = mConfig;
	}

	public Config getConfig() {
		return mConfig;
	}

	@Nullable
	public Double getDirectionAngle(boolean followingRoad)
	{
		return getDirectionAngle(mConfig.gapDistance, mConfig.numOfPoints, followingRoad);
	}

	@Nullable
	public Double getDirectionAngle(double gapDistance, int numOfPoints, boolean followingRoad)
	{
		// Works on a copy so that reversing it leaves the stored trail untouched; the cast needs
		// setTrailPoints to have been given an ArrayList.
		ArrayList<Location> points = (ArrayList<Location>) ((ArrayList<Location>) trailPoints).clone();
		// When followingRoad is false the trail is walked backwards, so samples lie toward its
		// start.
		if ( !followingRoad )
		{
			Collections.reverse( points );
		}

		if ( !points.isEmpty() && projectionLocationManager != null )
		{
			Location current = projectionLocationManager.getLastGeoPointerA();
			ProjectionLocationManager.ProjectionInformation lastProjectionInformation = projectionLocationManager.getLastProjectionInformation();

			// Reuse the previous angle while the projection has not moved
			if ( oldProjectedGeoPointer != null && lastProjectionInformation != null && (oldProjectedGeoPointer.getLatitude() == lastProjectionInformation.getLatitude() && oldProjectedGeoPointer.getLongitude() == lastProjectionInformation.getLongitude()) )
			{
				return oldCalculatedAngle;
			}

			if ( lastProjectionInformation == null )
			{
				return null;
			}

			if ( lastProjectionInformation.isOnTrack() )
			{
				// One sample gapDistanceFurther past the projection, on the segment that begins at
				// current, becomes the start point b of the real sampling. The cache is only
				// updated when that sample exists.
				ArrayList<Location> oldRoadbookPoints = RoadBookAlgorithm.getSamples( points, lastProjectionInformation, current, mConfig.gapDistanceFurther, 1 );
				if ( oldRoadbookPoints != null && !oldRoadbookPoints.isEmpty() )
				{
					Location b = oldRoadbookPoints.get( 0 );
					oldProjectedGeoPointer = lastProjectionInformation;
					samples = RoadBookAlgorithm.getSamples( points, b, current, gapDistance, numOfPoints );
					oldCalculatedAngle = RoadBookAlgorithm.GetDirectionAngle( samples, lastProjectionInformation );
				}
			}

			else
			{
				Location pseudoProjectionPoint = new Location( "fenvelin" );
				pseudoProjectionPoint.setLatitude(locationManager.getLatitude());
				pseudoProjectionPoint.setLongitude(locationManager.getLongitude());

				Object[] projection = ProjectionUtils.GetClosestPoint(points, 0, points.size() - 1, pseudoProjectionPoint, false);
				if ( projection != null )
				{
					Location p = (Location) projection[0];

					// Sampling runs from p along its own segment, which starts at projection[1].
					samples = RoadBookAlgorithm.getSamples( points, p, (Location) projection[1], gapDistance, numOfPoints );
					// Bearings are measured from the projected point p itself.
					oldCalculatedAngle = RoadBookAlgorithm.GetDirectionAngle( samples, p );
				}
			}
		}
		else
		{
			return null;
		}

		// When neither branch produced a new angle, the value from an earlier call is returned
		// unchanged.
		return oldCalculatedAngle;
	}

	public void setTrailPoints(List<Location> trailPoints)
	{
		this.trailPoints = trailPoints;
	}

	public void clearTrailPoints()
	{
		// The list is emptied in place; it is the same object given to setTrailPoints, so every
		// holder of that list sees it empty.
		if ( trailPoints != null )
		{
			this.trailPoints.clear();
		}

		oldCalculatedAngle = null;
		samples = null;
	}

	public ArrayList<Location> getSamples()
	{
		return samples;
	}

	public Double getOldCalculatedAngle()
	{
		return oldCalculatedAngle;
	}
}
