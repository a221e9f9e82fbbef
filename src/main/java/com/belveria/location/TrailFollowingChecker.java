package com.belveria.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.geo.GLVLocationManager;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.GeoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Classe qui teste si l'utilisateur est sur le parcours ou non. Après quelques secondes d'écart, l'alarme s'est déclenchée
public class TrailFollowingChecker
{
	public static final int ALARM_NONE = -1;
	public static final int ALARM_FIRST_OCCURENCE = 200;
	public static final int ALARM_SECOND_OCCURENCE = 300;
	public static final int ALARM_CANCEL = 400;

	private static final long MAX_TIME_BETWEEN_LOCATIONS_FOR_AVERAGE = 10000L;
	private static final int MIN_DISTANCE_BETWEEN_ACCEPTED_POSITIONS = 3;
	private static final int NB_LAST_GPS_POSITIONS = 5;

	/**
	 * These defaults are replaced by the delays given to the constructor.
	 */
	private int mFirstTriggerCount = 2;
	private int mLastTriggerCount = 6;
	private GLVLocationManager mLocationManager;
	private int mOutOfTrailCount = 0;
	private Context mContext = App.getApplication();
	private WayDirector mWayDirector;

	/* ======TIME BETWEEN LOCATIONS===== */
	// Minimum distance between last accuracy (in meters) -> the last gps position is skipped because it is too near from the last
	private final int minDistanceBetweenAcceptedPositions;
	// Maximum time between 2 locations to be taken in account (in ms)
	private final long maxTimeBetweenLocationsForAverage;

	/* ================AVERAGE SPEED ============== */
    // Use for the calcul of the averagespeed
    protected LinkedList<Location> mQueueAcceptedGpsPositions;
    // Number of gps positions to save
    private final int nbLastGpsPositions;
    // Average speed for the "projected speed"
    private Double mAverageSpeedProjected;
    /* ======END TIME BETWEEN LOCATIONS===== */

    // Projection manager to check whether the user is on the trail
    private ProjectionLocationManager mProjectionManager;

    // Roadbook manager to calculate angles
    private Roadbook mRoadbook;

	/* Constructor */
    public TrailFollowingChecker(GLVLocationManager locationManager, List<Location> trailPoints, int firstDelay, int lastDelay)
	{
		// Debug preferences are stored as strings, so a non-numeric value makes the parse throw
		// NumberFormatException.
		mLocationManager = locationManager;
		/* ===========TIME BETWEEN LOCATIONS==========*/
		//The last geopoint is not taken in account if it closer than this value from the last accepted geopoint
		minDistanceBetweenAcceptedPositions = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.tfc0", "3"));
		// Max time between the two last geopoints to be taken in account in the speed
		maxTimeBetweenLocationsForAverage = Long.parseLong(App.getPreferences().getString("app.debug.navigation.tfc1", "10000"));
		// Length of gps positions to save
		nbLastGpsPositions = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.tfc2", "5"));
		mQueueAcceptedGpsPositions = new LinkedList<Location>();
		/* ==========END TIME BETWEEN LOCATIONS=========*/

        // Init Projection Location Manager
		double pmGapPcShortTrack = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.pm0", "0.1"));
		int pmMinElementsShortTrack = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.pm1", "10"));
		int pmNbElementsBeforeInShortTrack = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.pm2", "2"));
		int pmNbElementsDirectionDistance = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.pm3", "5"));

		ProjectionLocationManager.Config config = new ProjectionLocationManager.Config( pmGapPcShortTrack, pmMinElementsShortTrack, pmNbElementsBeforeInShortTrack, pmNbElementsDirectionDistance );
		// The projection manager must exist before the Roadbook, which takes it as an argument.
		mProjectionManager = new ProjectionLocationManager(mLocationManager, config);
		mProjectionManager.setTrailPoints(trailPoints);

		mFirstTriggerCount = firstDelay;
		mLastTriggerCount = lastDelay;

		double rbGapDistance = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.wd0", "10.0"));
		int rbNumOfPoints = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.wd1", "5"));
		double rbGapDistanceFurther = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.wd2", "10.0"));
		Roadbook.Config rbConfig = new Roadbook.Config( rbGapDistance, rbNumOfPoints, rbGapDistanceFurther);
		mRoadbook = new Roadbook(mLocationManager, mProjectionManager, rbConfig);
		// The Roadbook and the projection manager receive the same list instance.
		mRoadbook.setTrailPoints(trailPoints);

        int wdChangingCount = Integer.parseInt( App.getPreferences().getString("app.debug.navigation.rb0", "2"));
        double wdChangingTolerance = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.rb1", "35.0"));
        double wdChangingToleranceValidity = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.rb2", "60.0"));

        double wdDistanceToleranceMinima = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.rb4", "40.0"));

        double wdDistanceToleranceMaxima = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.rb5", "100.0"));
        double wdDistanceToleranceSpeedThreshold = Double.parseDouble( App.getPreferences().getString("app.debug.navigation.rb6", "50.0"));

		WayDirector.Config wayDirectorConfig = new WayDirector.Config(wdChangingCount, wdChangingTolerance, wdChangingToleranceValidity, wdDistanceToleranceMinima, wdDistanceToleranceMaxima, wdDistanceToleranceSpeedThreshold, nbLastGpsPositions);
        // Built last because it receives this.
        mWayDirector = new WayDirector(mLocationManager, this, wayDirectorConfig);
	}

	// Method that return the roadbook
    public Roadbook getRoadbook(){
        return mRoadbook;
    }

	// Method that return the way director
	public WayDirector getWayDirector(){
		return mWayDirector;
	}

	/*================TIME BETWEEN LOCATIONS=================*/

    /*
	 * Method who accept the gps position if he is quite distant from the last
	 */
	public synchronized void updateLastAcceptedGpsPositions(Location location)
	{
		// Not enough length -> add directly
		if (mQueueAcceptedGpsPositions.size() < nbLastGpsPositions)
		{
			// Until the queue holds nbLastGpsPositions entries, every location is accepted without
			// the distance filter, and the speed stays null.
			mQueueAcceptedGpsPositions.add(location);
            // WayDirector
			mWayDirector.addLocationToQueue(location);
			// Reset average speed
			mAverageSpeedProjected = null;
		}
		else
		{
			// Reached only with a full queue, so when nbLastGpsPositions is positive this is the
			// newest accepted location.
			Location lastLocation = mQueueAcceptedGpsPositions.peekLast();

			// Check distance between the two last location
			double distance = GeoUtils.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude());

			// Too near -> not keep this location
			if (distance < minDistanceBetweenAcceptedPositions)
			{
				GLog.d("WayDirector", "Skip this location, too near from the last (" + distance + " meters)");
				return;
			}

			// Add the new location
			if ( mQueueAcceptedGpsPositions.size() == nbLastGpsPositions){
				// Drops the oldest entry first, so the queue keeps a fixed length.
				mQueueAcceptedGpsPositions.remove();
			}
			mQueueAcceptedGpsPositions.add(location);
            // WayDirector
			mWayDirector.addLocationToQueue(location);

			// Convert into table for facilities
			Location[] locationsArray = new Location[mQueueAcceptedGpsPositions.size()];
			locationsArray = mQueueAcceptedGpsPositions.toArray(locationsArray);

			// Calculate the sum
			double distanceTotal = 0;
			// Speed over the queue in km/h, computed as (metres / 1000) over (milliseconds /
			// 3600000). For example, 40 m in 8000 ms gives 0.04 / 0.00222 = 18 km/h.
			double timeTotal = 0;

			for( int i = 1 ; i < locationsArray.length ; i++ )
			{
				Location firstLocation = locationsArray[i - 1];
				Location secondLocation = locationsArray[i];

				// abs keeps out-of-order timestamps from going negative. Pairs further apart than
				// the limit are left out of both sums.
				long time = Math.abs( firstLocation.getTime() - secondLocation.getTime() );
				// Not take in account if the difference of time between these 2 locations is too big
				if ( time <= maxTimeBetweenLocationsForAverage ){
					distanceTotal += GeoUtils.distanceBetween( firstLocation, secondLocation );
					timeTotal += time;
				}
            }

            // Average speed in km/h
            mAverageSpeedProjected = ( (distanceTotal / 1000) / (timeTotal / 3600000) );
		}
	}

    /**
     * Return the last valid gps positions
     * @return an arraylist containing the last valid gps positions (a copy of the linked list)
     */
	public synchronized ArrayList<Location> getLastAcceptedGpsPositions()
	{
		// Returns a copy, so callers can iterate while new positions arrive.
		ArrayList<Location> locations = new ArrayList<Location>();
		for ( Location l : mQueueAcceptedGpsPositions ){
			locations.add(l);
		}
		return locations;
	}

	/**
	 * Method that check if the linked list is full
	 */
	public boolean isLastGpsPositionsFull(){
        // Reads the size through the synchronized copy.
        return ( getLastAcceptedGpsPositions().size() == nbLastGpsPositions );
	}

	/**
	 * Method that get the roadbook angle relative to the way direction
	 */
	public float getRoadbookAngle(){
		// Get the absolute angle from the northern root from roadbook
		Double angleRoadbook = mRoadbook.getOldCalculatedAngle();
		// Get the current way direction
		Double north = mWayDirector.getWayDirection();

		// Calculate the angle relative to it
		if ( angleRoadbook != null && north != null ){
			// The relative angle is wrapped into [0, 360]; for example, 30 - 350 = -320 becomes
			// 40. A return of 0 also stands for no angle available.
			float roadbookAngle = angleRoadbook.floatValue() - north.floatValue();
			while ( roadbookAngle < 0 ) roadbookAngle += 360;
			while ( roadbookAngle > 360 ) roadbookAngle -= 360;
			return roadbookAngle;
		}
		else{
			return 0;
		}
	}

    /**
     * Method that get the roadbook angle relative to the device orientation
     */
    public float getRoadbookAngleWithOrientation(){
        // Get the absolute angle from the northern root from roadbook
        Double angleRoadbook = mRoadbook.getOldCalculatedAngle();
        // Get the device orientation
        Double north = mLocationManager.getOrientation();

        // Calculate the angle relative to it
        if ( angleRoadbook != null && north != null ){
            // Same wrapping, but measured against the device orientation.
            float roadbookAngle = angleRoadbook.floatValue() - north.floatValue();
            while ( roadbookAngle < 0 ) roadbookAngle += 360;
            while ( roadbookAngle > 360 ) roadbookAngle -= 360;
            return roadbookAngle;
        }
        else{
            return 0;
        }
    }
	/*================END TIME BETWEEN LOCATIONS=================*/

	/* =================UI Callback===================*/
	public int checkAlarm(List<Location> trailPoints)
	{
		// Si la localisation n'est pas valide retourne non
		if ( !mLocationManager.isLocationValid())
		{
			return ALARM_CANCEL;
		}

		// Trop imprecis, on ne regarde pas
		double accuracy = mLocationManager.getAccuracy();
		// Written as a negation so that a NaN accuracy is rejected as well.
		if ( !( accuracy <= GLVLocationManager.ACCURATE_METERS ) )
		{
			return ALARM_CANCEL;
		}

		if ( trailPoints == null ) return ALARM_CANCEL;

		// Check if the point is on the trail
		if ( isPointOnTrail( mLocationManager.getLatitude(), mLocationManager.getLongitude(), trailPoints) )
		{
			mOutOfTrailCount = 0;
			// Arms the alarm for later off-trail checks.
			setWasOnTrail(true);
			return ALARM_CANCEL;
		}

		// Alarms count only after the user has been on the trail at least once.
		if ( wasOnTrail() )
		{
			mOutOfTrailCount++;
			// Alarms fire only at the exact counts; every later off-trail check returns
			// ALARM_NONE. If both delays are equal, the first alarm wins.
			if ( mOutOfTrailCount == mFirstTriggerCount || mOutOfTrailCount == mLastTriggerCount ){
				if ( mOutOfTrailCount == mFirstTriggerCount ){
					return ALARM_FIRST_OCCURENCE;
				}
				else{
					return ALARM_SECOND_OCCURENCE;
				}
			}
			else{
				return ALARM_NONE;
			}
		}

		return ALARM_CANCEL;
	}
	/* =================End UI Callback===================*/

	/* ================== Internal methods ===================*/

	//Check je suis sur le trajet
	private boolean isPointOnTrail(double lat, double lng, List<Location> trailPoints)
    {
        // A null track state counts as off the trail.
        Boolean trailFollowing = mProjectionManager.isOnTrack();
        if (trailFollowing != null && trailFollowing){
            return true;
        }

        return false;
	}

	/* ================ RESET ===============*/
	public void resetAlarmCount()
	{
		// Also clears the persisted on-trail state, so alarms stay silent until the user rejoins
		// the trail.
		mOutOfTrailCount = 0;
		setWasOnTrail(false);
	}

	public boolean wasOnTrail()
	{
		// Stored in shared preferences, so the on-trail state outlives this instance.
		SharedPreferences preferences = App.getPreferences().getSharedPreferences();
		return preferences.getBoolean("app.logic.wasOnTrail", false);
	}

	private void setWasOnTrail(boolean value)
	{
        SharedPreferences preferences = App.getPreferences().getSharedPreferences();
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putBoolean("app.logic.wasOnTrail", value);
        // commit writes synchronously, so the value is stored before the method returns.
        preferencesEditor.commit();
	}

	// Return the projection manager
	public ProjectionLocationManager getProjectionManager(){
		return mProjectionManager;
	}

	// Return the average speed
	public Double getAverageSpeed(){
		return mAverageSpeedProjected;
	}

	// Return the number of positions that should be in the linked list
	public int getLastAcceptedGpsPositionsSize(){
		return nbLastGpsPositions;
	}

	public void stop(){
		if ( mWayDirector != null ){
			mWayDirector.stop();
		}
	}
}
