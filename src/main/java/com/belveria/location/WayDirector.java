package com.belveria.location;

import android.location.Location;
import android.util.Log;

import com.fenvelin.libs.geo.GLVLocationManager;
import com.fenvelin.libs.util.MathUtils;
import com.fenvelin.libs.util.android.GLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Manages a buffer of the last locations, then tries to determine
 * the way the user is going to, using the directions between them.
 */
public class WayDirector {

    /**
     * Tolerances for the purges below. changingTolerance and changingToleranceValidity are
     * compared with angle differences, distanceToleranceSpeedThreshold with a speed in km/h, and
     * nbLastGpsPositions caps the queue length.
     */
    public static class Config {

        public final int changingCount;
        public final double changingTolerance;
        public final double changingToleranceValidity;
        public final double distanceToleranceMinima;
        public final double distanceToleranceMaxima;
        public final double distanceToleranceSpeedThreshold;
        public final int nbLastGpsPositions;

        public Config(int changingCount, double  changingTolerance, double changingToleranceValidity, double distanceToleranceMinima, double distanceToleranceMaxima, double distanceToleranceSpeedThreshold, int nbLastGpsPositions) {
            this.changingCount = changingCount;
            this.changingTolerance = changingTolerance;
            this.changingToleranceValidity = changingToleranceValidity;
            this.distanceToleranceMinima = distanceToleranceMinima;
            this.distanceToleranceMaxima = distanceToleranceMaxima;
            this.distanceToleranceSpeedThreshold = distanceToleranceSpeedThreshold;
            this.nbLastGpsPositions = nbLastGpsPositions;
        }
    }
    public static final int CHANGING_ANGLE_COUNT = 2;
    public static final double CHANGING_ANGLE_TOLERANCE = 35;
    public static final double CHANGING_ANGLE_TOLERANCE_VALIDITY = 60;
    public static final double CHANGING_DISTANCE_TOLERANCE_MINIMA = 40;
    public static final double CHANGING_DISTANCE_TOLERANCE_MAXIMA = 100;
    public static final double CHANGING_DISTANCE_TOLERANCE_SPEED_THRESHOLD = 50;

    private Config mConfig;
    private Double mWayDirection;
    private GLVLocationManager mMan;
    private TrailFollowingChecker mTFC; // Needed for Trail checks and interactions
    private Timer mTimer;
    private int mType;
    private int mSamplesCount;
    private LinkedList<Location> mQueueDirectorLocations;

    public WayDirector(GLVLocationManager man, TrailFollowingChecker tfc, Config config) {
        mConfig = config;
        mWayDirection = null; // Unknown direction yet
        mMan = man;
        mTFC = tfc;
        mQueueDirectorLocations = new LinkedList<>();
    }

    public Double getWayDirection() {
        return this.mWayDirection;
    }

    /**
     * Keeps at most nbLastGpsPositions locations and drops the oldest first. nbLastGpsPositions
     * must be at least 1, because with 0 the remove() on an empty queue throws
     * NoSuchElementException.
     */
    public synchronized void addLocationToQueue(Location L) {
        // Replace: if the queue is full
        if (mQueueDirectorLocations.size() >= mConfig.nbLastGpsPositions) {
            // Dequeue the first element
            mQueueDirectorLocations.remove();
        }
        // enqueue at last position
        mQueueDirectorLocations.add(L);
    }

    public void purgeDistanceUselessLocations() {
        GLog.d("WayDirector", "purge distance useless locations");
        // Check distances along the trail, and purge the locations before a jump bigger than the tolerance
        ProjectionLocationManager pman = mTFC.getProjectionManager();

        // Works on a copy, so the queue itself can be shortened after the scan.
        ArrayList<Location> locs = this.getComputedLocations();
        int ignorePosition = -1; // will be set to the index of the oldest locations if analyzed
        for (int i = 1; i < locs.size(); i++) {
            Location old = locs.get(i - 1);
            Location crt = locs.get(i);
            if (old != null && crt != null) {
                ProjectionLocationManager.ProjectionInformation pi1 = pman.getClosestPointWithinShortTrack(pman.getTrailPoints(), old);
                ProjectionLocationManager.ProjectionInformation pi2 = pman.getClosestPointWithinShortTrack(pman.getTrailPoints(), crt);
                // A pair is judged only when both points project onto the track. Otherwise the
                // pair is passed over.
                if (pi1.isOnTrack() && pi2.isOnTrack()) {
                    double distance = Math.abs(pi2.getTraveledDistance() - pi1.getTraveledDistance());

                    // Get average speed in km/h
                    double speed = ((old.getSpeed() + crt.getSpeed()) / 2.0) * 3.6;
                    // Location speeds are in m/s, and multiplying by 3.6 gives km/h. Example: 10
                    // m/s and 20 m/s average to 15 m/s, which is 54 km/h. With a 50 km/h threshold
                    // the larger tolerance then applies.
                    boolean isSpeedGoodEnough = (speed > mConfig.distanceToleranceSpeedThreshold);
                    double tolerance = isSpeedGoodEnough ? mConfig.distanceToleranceMaxima : mConfig.distanceToleranceMinima;

                    // Later indices overwrite ignorePosition, so the newest jump decides how much
                    // is dropped.
                    if (distance > tolerance) {
                        ignorePosition = i - 1;
                    }
                }
            }

        }

        Log.d("WayDirector", "Distance tolerance searching done. ignorePosition = " + ignorePosition);

        // Drops ignorePosition + 1 locations, the snapshot's indices 0 through ignorePosition.
        // This relies on the queue not having changed since getComputedLocations.
        if (ignorePosition != -1) {
            Log.d("WayDirector", "Distance tolerance removes from 0 to " + ignorePosition);
            // Delete the locations from the list.
            for (int k = 0; k <= ignorePosition; k++) {
                mQueueDirectorLocations.remove();
            }
        }
    }

    /* Algo for removing 'changing direction' locations :
        - If an angle is bigger than a certain amount with the preceding one,
            - Check if there are at least (CONSTANT) angles computed after it
                - If so, check if those very-next angles are within directions not
                too far from each other (validity tolerance)
                - If so, validate this index as a CORRECT changing-big direction
                - Repeat the same for any further index
       This could lead to an invalid whole array!
     */
    public void purgeDirectionUselessLocations() {
        // Holds one bearing per consecutive pair. Pairs with a null location or a null angle are
        // skipped, so an index here matches a location index only while nothing was skipped.
        ArrayList<Double> angles = new ArrayList<>();
        ArrayList<Location> locs = this.getComputedLocations();
        GLog.d("WayDirector", "purge direction useless locations");
        for (int j = 1; j < locs.size(); j++) {
            Location old = locs.get(j - 1);
            Location crt = locs.get(j);

            if (old != null && crt != null) {
                Double angle = RoadBookAlgorithm.GetDirectionAngleBetween(old, crt);
                if (angle != null) {
                    angles.add(angle);
                }
            }
        }

        GLog.d("WayDirector", "Get angles for computed locations:");

        for (Double angle : angles) {
            GLog.d("WayDirector", " - " + angle + "\u00b0");
        }

        int ignorePosition = -1; // will be set to the index of the oldest locations if analyzed
        for (int i = 1; i < angles.size(); i++) {
            boolean isChangingCountInvalid = false;
            double diff = MathUtils.differenceBetweenAngles(angles.get(i - 1), angles.get(i));
            if (diff > mConfig.changingTolerance) {
                GLog.d("WayDirector", "Angle tolerance reached: "+MathUtils.differenceBetweenAngles(angles.get(i - 1), angles.get(i)) + " (tolerance "+ mConfig.changingTolerance+")");

                // There must be changingCount angles from i onward. Example: with 5 angles and
                // changingCount 2, i = 3 passes and i = 4 breaks. Breaking is enough, because
                // every later i leaves even fewer angles.
                if (angles.size() - i < mConfig.changingCount) { // Is not enough
                    GLog.d("WayDirector", "The number of last angles is not sufficient to match tolerance count " + mConfig.changingCount);
                    break; // Will not let us get the health of a matching block
                }

                // then, check if the next angles stay within the validity tolerance,
                // in order to verify the oldest angle block is good enough
                // to be validated as a "changing direction"
                GLog.d("WayDirector", "Checking for perturbations in "+mConfig.changingCount+" samples");

                // Checks the changingCount - 1 differences that follow the big change. With
                // changingCount 2, that is only angle i against angle i + 1.
                for (int k = i + 1; k < i + mConfig.changingCount; k++) {
                    double secondDiff = MathUtils.differenceBetweenAngles(angles.get(k - 1), angles.get(k));
                    if (secondDiff > mConfig.changingToleranceValidity) {
                        isChangingCountInvalid = true;
                        Log.d("WayDirector", "In last angles, the tolerance is reached, so it's not a valid big change. ("+secondDiff+ " out of " + mConfig.changingToleranceValidity);
                        break;
                    }
                }

                if (!isChangingCountInvalid) {
                    Log.d("WayDirector", "In last angles, THIS IS a valid big change.");
                    // The newest validated change wins, so everything before it is discarded.
                    ignorePosition = i;
                }
            }
        }

        Log.d("WayDirector", "Angle tolerance searching done. ignorePosition = " + ignorePosition);

        // Removes ignorePosition + 1 locations from the head of the queue.
        if (ignorePosition != -1) {
            Log.d("WayDirector", "Angle tolerance removes from 0 to " + ignorePosition);
            // Delete the locations from the list.
            for (int k = 0; k <= ignorePosition; k++) {
                mQueueDirectorLocations.remove();
            }
        }
    }

    /**
     * Returns null without touching the stored direction when there is no location manager or the
     * angle is null or NaN. getWayDirection therefore keeps the last good value.
     */
    public synchronized Double computeWayDirection() {
        if (mMan == null) {
            return null;
        }

        ArrayList<Location> locs = this.getComputedLocations();

        // No bearing exists with fewer than two locations, so the previous direction is returned,
        // possibly null.
        if (locs.size() < 2) {
            return mWayDirection;
        }

        Double finalAngle = RoadBookAlgorithm.GetDirectionAngle(locs);
        if (finalAngle == null || Double.isNaN(finalAngle)) {
            return null;
        } else {
            Log.d("WayDirector", "Returning final angle : "+finalAngle);
            mWayDirection = finalAngle;
            return mWayDirection;
        }
    }

    /**
     * Shallow copy: the list is new, but the Location objects are shared with the queue.
     */
    public ArrayList<Location> getComputedLocations() {
        ArrayList<Location> list = new ArrayList<>();
        for (Location L : mQueueDirectorLocations) {
            list.add(L);
        }
        return list;
    }

    public void stop() {
    }

}
