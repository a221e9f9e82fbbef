/*
 * Projects GPS fixes onto a trail polyline to give the nearest point on it, the distance travelled
 * along it and the gap to it. setTrailPoints loads the trail, its total length and the size of a
 * sliding window of points. Each fix then passes through getProjectedLocation, which rejects fixes
 * outside the bounding box, answers a repeated fix from cache and otherwise calls getClosestPoint.
 * That search tries the window around the last match, then the trail ahead of it, then the trail
 * behind it, and re-centers the window on the segment it finds. Each result updates the newest and
 * last on-trail projections and a short history used to judge the direction of travel.
 */
package com.belveria.location;

import android.location.Location;
import android.util.Log;

import com.fenvelin.libs.geo.GLVLocationManager;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.utils.ProjectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectionLocationManager {

    /**
     * As a Config.gapPcShortTrack value, 0.1 sizes the window at a tenth of the trail's points.
     */
    public static final double GAP_PC_SHORT_TRACK = 0.1;

    public static final int NB_ELEMENTS_BEFORE_IN_SHORT_TRACK = 2;
    public static final int MIN_ELEMENTS_SHORT_TRACK = 10;
    public static final int NB_ELEMENTS_DIRECTION_DISTANCE = 5;


    public static final boolean DIRECTION_NORMAL = true;
    public static final boolean DIRECTION_INVERSE = false;

    private GLVLocationManager mLocationManager;

    /**
     * Start vertex of the segment the last successful search landed on. It is one of the track's
     * own instances, so indexOf and calculateTraveledDistance find it by identity.
     */
    private Location lastGeoPointerA;
    /**
     * Last fix sent to the search; a fix equal to it gets the cached result without a new search.
     * Fixes outside the box do not update it.
     */
    private Location oldGpsPosition;

    /**
     * Newest result of any kind, including off-trail results.
     */
    private ProjectionInformation oldProjectionInformation;
    /**
     * Newest on-trail result from the search; off-trail fixes leave it unchanged.
     */
    private ProjectionInformation lastValidProjectionInformation = null;

    private ArrayList<Location> trailPoints;
    /**
     * Window of trail points around the last match, in the order of the current direction. It
     * holds the same instances as the cloned track, which lets identity lookups map its ends back
     * to track positions.
     */
    private ArrayList<Location> shortTrack;
    private double totalDistance;
    /**
     * Number of points kept from the matched vertex onwards; it is zero until setTrailPoints sets
     * it.
     */
    private int nbElementsShortTrack;

    private Config mConfig;

    /**
     * Fixes outside this box are reported off the trail before any search; while the box is null,
     * every fix is.
     */
    private BBOX mBBOX;

    /**
     * True keeps the trail's order and false reverses it, so travelled distance counts from the
     * other end. lastFollowedDirection holds the value the window was built for.
     */
    private Boolean followedDirection;
    private Boolean lastFollowedDirection;

    /**
     * Recent projections, oldest at index 0 and newest last, sized by nbElementsDirectionDistance.
     */
    private ProjectionInformation[] lastProjectionInformations;

    /**
     * Null until the first projection, then mirrors that projection's on-trail flag.
     */
    private Boolean onTrack;

    /**
     * Only stored and read here, under the instance lock.
     */
    private boolean mExecuting = false;



    /**
     * Tuning values: the window size as a fraction of the trail's point count and its floor, how
     * many points before the match the window keeps, and how many recent projections are used to
     * judge direction. nbElementsDirectionDistance sizes the history array and must be at least 1,
     * since updateLastProjectionInformations writes at that value minus one.
     */
    public static class Config{

        public final double gapPcShortTrack;
        public final int minElementsShortTrack;
        public final int nbElementsBeforeInShortTrack;
        public final int nbElementsDirectionDistance;

        public Config(double gapPcShortTrack, int minElementsShortTrack, int nbElementsBeforeInShortTrack, int nbElementsDirectionDistance){
            this.gapPcShortTrack = gapPcShortTrack;
            this.minElementsShortTrack = minElementsShortTrack;
            this.nbElementsBeforeInShortTrack = nbElementsBeforeInShortTrack;
            this.nbElementsDirectionDistance = nbElementsDirectionDistance;
        }


    }

    /**
     * Starts with an empty trail, so projections return null until setTrailPoints runs.
     */
    public ProjectionLocationManager(GLVLocationManager locationManager, Config c) {
        mLocationManager = locationManager;
        mConfig = c;
        trailPoints = new ArrayList<>();
        totalDistance = 0f;
        onTrack = null;
        shortTrack = new ArrayList<>();
        followedDirection = true;
        lastFollowedDirection = true;
        lastProjectionInformations = new ProjectionInformation[mConfig.nbElementsDirectionDistance];

    }



    /**
     * Takes effect at the next search, which rebuilds the window from the start of the re-ordered
     * track because the value then differs from lastFollowedDirection.
     */
    public void setFollowedDirection(boolean followedDirection){
        this.followedDirection = followedDirection;
    }

    private Location buildLocation(double lat, double lng){
        Location l = new Location("Fenvelin");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /**
     * Returns null when the location manager is not started, its fix is not valid, or no trail is
     * loaded; otherwise it projects the current fix.
     */
    public ProjectionInformation getProjectedLocation(){

        Log.d("PROJECTION_RESOLVE", "(synchronized) ProjectionLocationManager::getProjetedGeoPointer()");
        if(mLocationManager.isStarted() && mLocationManager.isLocationValid() && !trailPoints.isEmpty()) {
            Location gp = buildLocation(mLocationManager.getLatitude(), mLocationManager.getLongitude());
            Log.d("ANDY", "ProjectionManager : gps position given");
            return getProjectedLocation(gp);
        }
        return null;
    }

    /**
     * Order matters: the box check comes first. A fix outside the box is recorded as an off-trail
     * result with zero coordinates and distances, without touching the window or the cached fix.
     * Only after that check is a repeat of the last fix answered from cache.
     */
    public ProjectionInformation getProjectedLocation(Location gpsPosition){
        Log.d("PROJECTION_RESOLVE", "ProjectionLocationManager::getProjectedGeoPointer(geoPointer, geoPointer)");
        if(!trailPoints.isEmpty()){

            if(mBBOX == null || !mBBOX.contains(new com.fenvelin.libs.maps.Location(gpsPosition.getLatitude(), gpsPosition.getLongitude()))) {

                ProjectionInformation pi = new ProjectionInformation(0, 0, 0, 0, totalDistance, false);
                oldProjectionInformation = pi;

                updateLastProjectionInformations(pi);

                onTrack = pi.isOnTrack();

                return pi;
            }

            if(oldGpsPosition != null && oldGpsPosition.equals(gpsPosition)){
                return getOldProjectionInformation();
            }

            // The cached fix is updated here, so the same fix is not searched twice.
            ProjectionInformation pi = getClosestPoint(getTrailPoints(), gpsPosition, totalDistance, followedDirection);

            oldGpsPosition = gpsPosition;

            if(pi != null) {
                oldProjectionInformation = pi;

                updateLastProjectionInformations(pi);

                onTrack = pi.isOnTrack();

                // Only on-trail results become the last valid projection, which NavigationInfo
                // shows once the user leaves the trail.
                if(pi.isOnTrack()) lastValidProjectionInformation = pi;
            }
            return pi;
        }
        return null;
    }

    /**
     * Searches a shallow clone, so reversing it never reorders trailPoints, while its Location
     * instances stay shared with shortTrack. A non-null ProjectionUtils result is read as the
     * projected point, the start vertex of its segment and the gap, at indices 0, 1 and 2. On a
     * hit the window is re-centered on that vertex and the travelled distance is summed along the
     * clone. If no stage finds the fix, an off-trail result with zero coordinates is returned.
     */
    private synchronized ProjectionInformation getClosestPoint(ArrayList<Location> tabGeoPointers, Location geoPointer, double totalDistance, boolean followedDirection){
        Log.d("PROJECTION_RESOLVE", "ProjectionLocationManager::getClosestPoint(tabGeoPointers, geoPointer, totalDistance, followedDirection)");
        ArrayList<Location> track = (ArrayList<Location>) tabGeoPointers.clone();

        if(!followedDirection) Collections.reverse(track);

        // The window is built from the track's start when it is empty, as after setTrailPoints, or
        // when the direction has changed, because its points would otherwise be in the other
        // order.
        if(shortTrack.isEmpty() || lastFollowedDirection != followedDirection){
            updateShortTrack(track, 0);
        }

        lastFollowedDirection = followedDirection;

        Object[] projection= ProjectionUtils.GetClosestPoint(shortTrack, 0, shortTrack.size() - 1, geoPointer, true);

        if(projection != null){ // CASE WHERE POINT IS IN BOUND
            Location geoPointerB = (Location) projection[0];
            lastGeoPointerA = (Location) projection[1];
            double distance = (double) projection[2];

            Log.d("Projection", "Trouvé dans boucle 1");

            // Re-centering here keeps the next fix's first search near this match.
            updateShortTrack(track, indexOf(track, getLastGeoPointerA()));

            double traveledDistance = calculateTraveledDistance(track, geoPointerB, getLastGeoPointerA());

            return new ProjectionInformation(geoPointerB.getLatitude(), geoPointerB.getLongitude(), traveledDistance, distance, totalDistance, true);
        } else { // CASE WHERE POINT IS OUT OF BOUND
            // Positions of the window's ends in this track, found by identity; if either is
            // missing, the fix counts as off the trail.
            int iPoint1 = indexOf(track, shortTrack.get(0));
            int iPoint2 = indexOf(track, shortTrack.get(shortTrack.size() - 1));

            if(
                    iPoint1 != -1
                    && iPoint2 != -1
                    ){
                // Second stage: search from the window's last point to the end of the track, that
                // is, ahead of the last match.
                projection = ProjectionUtils.GetClosestPoint(track, iPoint2, track.size() - 1, geoPointer, true);
                if(projection != null){
                    Location geoPointerB = (Location) projection[0];
                    lastGeoPointerA = (Location) projection[1];
                    double distance = (double) projection[2];

                    Log.d("Projection", "Trouvé dans boucle 2");

                    updateShortTrack(track, indexOf(track, getLastGeoPointerA()));

                    double traveledDistance = calculateTraveledDistance(track, geoPointerB, getLastGeoPointerA());

                    return new ProjectionInformation(geoPointerB.getLatitude(), geoPointerB.getLongitude(), traveledDistance, distance, totalDistance, true);
                } else {
                    // Third stage: search from the start of the track to the window's first point,
                    // that is, behind the last match. The points between the two ends form the
                    // window itself and were already searched.
                    projection = ProjectionUtils.GetClosestPoint(track, 0, iPoint1, geoPointer, true);
                    if(projection != null){
                        Location geoPointerB = (Location) projection[0];
                        lastGeoPointerA = (Location) projection[1];
                        double distance = (double) projection[2];

                        Log.d("Projection", "Trouvé dans boucle 3");

                        updateShortTrack(track, indexOf(track, getLastGeoPointerA()));

                        double traveledDistance = calculateTraveledDistance(track, geoPointerB, getLastGeoPointerA());

                        return new ProjectionInformation(geoPointerB.getLatitude(), geoPointerB.getLongitude(), traveledDistance, distance, totalDistance, true);
                    } else {
                        Log.d("Projection", "Pas sur la randonnée");
                        return new ProjectionInformation(0, 0, 0, 0, totalDistance, false);
                    }
                }
            } else
                return new ProjectionInformation(0, 0, 0, 0, totalDistance, false);
        }
    }

    /**
     * Searches only the current window and changes no state: the window, lastGeoPointerA and the
     * history stay as they are. It reverses the given list by the stored followedDirection before
     * summing travelled distance. Any miss gives an off-trail result, whatever the window's ends.
     */
    public synchronized ProjectionInformation getClosestPointWithinShortTrack(ArrayList<Location> tabGeoPointers, Location geoPointer){

        GLog.d("PROJECTION_RESOLVE", "ProjectionLocationManager::getClosestPointWithinShortTrack(tabGeoPointers, geoPointer, totalDistance, followedDirection)");
        ArrayList<Location> track = (ArrayList<Location>) tabGeoPointers.clone();

        if(!followedDirection) Collections.reverse(track);

        if(shortTrack != null && !shortTrack.isEmpty()) {
            Object[] projection = ProjectionUtils.GetClosestPoint(shortTrack, 0, shortTrack.size() - 1, geoPointer, true);
            if (projection != null) { // CASE WHERE POINT IS IN BOUND
                Location geoPointerB = (Location) projection[0];
                Location geoPointerA = (Location) projection[1];
                double distance = (double) projection[2];

                GLog.d("Projection", "Trouvé dans short track");

                double traveledDistance = calculateTraveledDistance(track, geoPointerB, geoPointerA);

                return new ProjectionInformation(geoPointerB.getLatitude(), geoPointerB.getLongitude(), traveledDistance, distance, totalDistance, true);
            } else { // CASE WHERE POINT IS OUT OF BOUND

                int iPoint1 = indexOf(track, shortTrack.get(0));
                int iPoint2 = indexOf(track, shortTrack.get(shortTrack.size() - 1));

                if (iPoint1 != -1
                        && iPoint2 != -1
                        ) {
                    return new ProjectionInformation(0, 0, 0, 0, totalDistance, false);
                } else {
                    return new ProjectionInformation(0, 0, 0, 0, totalDistance, false);
                }
            }
        }else {
            return new ProjectionInformation(0, 0, 0, 0, totalDistance, false);
        }
    }

    /**
     * Index of the very instance l in the track. Location.equals compares values, which on a trail
     * that revisits a point would give the first visit.
     */
    private static int indexOf(ArrayList<Location> track, Location l){
        for(int i = 0; i < track.size(); i++) if(track.get(i) == l) return i;
        return -1;
    }

    /**
     * Keeps nbElementsBeforeInShortTrack points before the given index and nbElementsShortTrack
     * points from it on, clipped to the list. With 2 before and 10 after, index 7 keeps positions
     * 5 to 16, and index 0 keeps positions 0 to 9.
     */
    private synchronized void updateShortTrack(ArrayList<Location> tabGeoPointers, int iClosestPoint){
        Log.d("PROJECTION_RESOLVE", "(synchronized) ProjectionLocationManager::updateShortTrack(track, index");
        shortTrack.clear();
        for(int i = -mConfig.nbElementsBeforeInShortTrack; i < nbElementsShortTrack; i++){
            int index = iClosestPoint + i;
            if(index >= 0 && index <= tabGeoPointers.size() - 1){
                shortTrack.add(tabGeoPointers.get(index));
            }
        }
    }

    /**
     * Walks the list by identity up to the segment start A, adding each segment's length, then
     * adds the leg from A to the projected point B. With segments of 100 and 200 and A at position
     * 1, a B lying 50 past A gives 100 + 50 = 150. If A is not in the list, the walk sums the
     * whole trail; a null A adds no final leg.
     */
    public static double calculateTraveledDistance(ArrayList<Location> tabGeoPointers, Location geoPointerB, Location lastGeoPointerA){
        Log.d("PROJECTION_RESOLVE", "ProjectionLocationManager::calculateTraveledDistance(tabGeoPointers, geoPointer, lastGeoPointerA");
        double traveledDistance = 0;
        int i = 0;
        while(i < tabGeoPointers.size() - 1 && tabGeoPointers.get(i) != lastGeoPointerA){
            traveledDistance += GeoUtils.distanceBetween(
                    tabGeoPointers.get(i).getLatitude(),
                    tabGeoPointers.get(i).getLongitude(),
                    tabGeoPointers.get(i + 1).getLatitude(),
                    tabGeoPointers.get(i + 1).getLongitude()
            );
            i++;
        }
        if(lastGeoPointerA != null)traveledDistance += GeoUtils.distanceBetween(
                lastGeoPointerA.getLatitude(),
                lastGeoPointerA.getLongitude(),
                geoPointerB.getLatitude(),
                geoPointerB.getLongitude()
        );
        return traveledDistance;
    }


    /**
     * Needs a full history in which every entry is on the trail; otherwise the direction is
     * unknown. Each step from an older entry to a newer one compares travelled distances: all
     * non-negative gives correct, all negative gives opposite, and a mix gives unknown. For
     * example, 10, 20, 20, 35, 40 has four non-negative steps and reads as correct, so standing
     * still also counts as correct.
     */
    public ProjectionUtils.Direction getTrackDirectionBasedOnTraveledDistance(){
        Log.d("PROJECTION_RESOLVE", "ProjectionLocationManager::getTrackDirectionBasedOnTraveledDistance()");
        double[] traveledDistances = new double[mConfig.nbElementsDirectionDistance];
        for(int i = 0; i < lastProjectionInformations.length; i++){
            if(lastProjectionInformations[i] != null && lastProjectionInformations[i].isOnTrack()) {
                traveledDistances[i] = lastProjectionInformations[i].getTraveledDistance();
            } else {
                return ProjectionUtils.Direction.UNKNOWN_DIRECTION;
            }
        }
        int countCorrect = 0;
        int countOpposite = 0;
        for(int i = 0; i < lastProjectionInformations.length - 1; i++){
            double distance = traveledDistances[i + 1] - traveledDistances[i];
            if(distance >= 0) countCorrect++;
            else countOpposite++;
        }

        if(countCorrect == lastProjectionInformations.length - 1) return ProjectionUtils.Direction.CORRECT_DIRECTION;
        if(countOpposite == lastProjectionInformations.length - 1) return ProjectionUtils.Direction.OPPOSITE_DIRECTION;
        return ProjectionUtils.Direction.UNKNOWN_DIRECTION;
    }

    /**
     * Returns the live list, so changes made through it reach the projection without recomputing
     * the total length or the window size.
     */
    public ArrayList<Location> getTrailPoints() {
        return trailPoints;
    }

    /**
     * The window length is 10% of the point count, with a minimum of the configured floor. For
     * example, 500 points give 50, and 40 points give 4, raised to 10. The window, the last fix and
     * the direction history of the previous trail are dropped.
     */
    public synchronized void setTrailPoints(List<Location> trailPoints) {
        Log.d("PROJECTION_RESOLVE", "(synchronized) ProjectionLocationManager::setTrailPoints(trailPoints)");
        // The list is copied, so later changes to the caller's list do not reach this object. The
        // newest and last valid projections, the on-track flag and lastGeoPointerA are kept from
        // the previous trail.
        this.trailPoints = new ArrayList<>(trailPoints);
        shortTrack.clear();
        oldGpsPosition = null;
        lastProjectionInformations = new ProjectionInformation[mConfig.nbElementsDirectionDistance];

        calculateTotalDistance(this.trailPoints);

        nbElementsShortTrack = (int)(trailPoints.size() * mConfig.gapPcShortTrack);
        if(nbElementsShortTrack < mConfig.minElementsShortTrack) nbElementsShortTrack = mConfig.minElementsShortTrack;
    }

    public synchronized void setBBox(BBOX bbox){
        mBBOX = bbox;
    }

    /**
     * Clears the list in place. The total distance and window size keep their old values, and
     * projections return null until a new trail is set.
     */
    public synchronized void removeAllTrailPoints(){
        trailPoints.clear();
        shortTrack.clear();
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Sums consecutive segment lengths, so a trail of 0 or 1 point has length 0, and points 100
     * then 200 apart give 300.
     */
    private synchronized void calculateTotalDistance(ArrayList<Location> tabGeoPointers){
        Log.d("PROJECTION_RESOLVE", "(synchronized) ProjectionLocationManager::calculateTotalDistance(tabGeoPointers)");
        double totalDistance = 0;
        for(int i = 0; i < tabGeoPointers.size() - 1; i++){
            totalDistance += GeoUtils.distanceBetween(tabGeoPointers.get(i).getLatitude(), tabGeoPointers.get(i).getLongitude(), tabGeoPointers.get(i + 1).getLatitude(), tabGeoPointers.get(i + 1).getLongitude());
        }
        this.totalDistance = totalDistance;
    }

    public Boolean getFollowedDirection() {
        return followedDirection;
    }

    /**
     * As with setFollowedDirection, the window is rebuilt at the next search.
     */
    public synchronized void invertFollowedDirection(){
        Log.d("PROJECTION_RESOLVE", "(synchronized) ProjectionLocationManager::invertFollowedDirection()");
        if(followedDirection) followedDirection = false;
        else followedDirection = true;
    }

    /**
     * Null before the first projection, so callers that unbox it must check it first.
     */
    public Boolean isOnTrack() {
        return onTrack;
    }

    /**
     * With three slots, [a, b, c] followed by d becomes [b, c, d], dropping the oldest entry.
     */
    private synchronized void updateLastProjectionInformations(ProjectionInformation projectionInformation){
        Log.d("PROJECTION_RESOLVE", "ProjectionLocationManager::updateLastProjectionInformations(pi)");
        // STILL NULL ELEMENTS TO INIT INFORMATIONS TABLE
        for(int i = 0; i < mConfig.nbElementsDirectionDistance; i++){
            if(lastProjectionInformations[i] == null){
                lastProjectionInformations[i] = projectionInformation;
                return;
            }
        }
        // TABLE FULL: SHIFT AND APPEND THE NEW INFORMATION
        for(int i = 0; i < mConfig.nbElementsDirectionDistance - 1; i++){
            lastProjectionInformations[i] = lastProjectionInformations[i + 1];
        }
        lastProjectionInformations[mConfig.nbElementsDirectionDistance - 1] = projectionInformation;
    }

    /**
     * Returns the same value as getOldProjectionInformation.
     */
    public ProjectionInformation getLastProjectionInformation(){
        return getOldProjectionInformation();
    }

    public ProjectionInformation getOldProjectionInformation() {
        return oldProjectionInformation;
    }

    public ProjectionInformation getLastValidProjectionInformation() {
        return lastValidProjectionInformation;
    }

    public Location getLastGeoPointerA() {
        return lastGeoPointerA;
    }

    /**
     * A Location carrying the projected point plus the distances along the trail and off it.
     * Off-trail instances hold zero coordinates, which are not a place on the trail.
     */
    public static class ProjectionInformation extends Location {



        private double traveledDistance;
        private double gapDistance;
        private double totalDistance;

        private boolean onTheTrack;


        public ProjectionInformation(double latitude, double longitude, double traveledDistance, double gapDistance, double totalDistance, boolean onTheTrack) {
            super("Fenvelin");

            setLatitude(latitude);
            setLongitude(longitude);
            this.traveledDistance = traveledDistance;
            this.gapDistance = gapDistance;
            this.totalDistance = totalDistance;
            this.onTheTrack = onTheTrack;
        }

        public double getTraveledDistance() {
            return traveledDistance;
        }

        public double getGapDistance() {
            return gapDistance;
        }

        public double getTotalDistance() {
            return totalDistance;
        }

        /**
         * Clamped at zero: a total of 5000 with 1200 travelled gives 3800, and 1200 travelled of
         * 1000 gives 0.
         */
        public double getRemainingDistance(){
            double remainingDistance = totalDistance - traveledDistance;
            if(remainingDistance > 0) return remainingDistance;
            else return 0;
        }

        public boolean isOnTrack() {
            return onTheTrack;
        }
    }

    public synchronized void setExecuting(boolean v){
        mExecuting = v;
    }

    public synchronized boolean isExecuting(){
        return mExecuting;
    }

    /**
     * Each call makes a new view that reads this manager's state live.
     */
    public NavigationInfo getNavigationInfo(){
        return new NavigationInfo(this);
    }

    /**
     * Projects onto the whole trail rather than the window and returns only the gap, at index 2 of
     * the result. A null fix reads as infinitely far, returning Double.MAX_VALUE.
     */
    public static double getDistanceFromTrack(ArrayList<Location> trailPoints, Location gps){
        if(gps == null) return Double.MAX_VALUE;
        Object[] projection= ProjectionUtils.GetClosestPoint(trailPoints, 0, trailPoints.size() - 1, gps, false);
        return (double) projection[2];
    }
}
