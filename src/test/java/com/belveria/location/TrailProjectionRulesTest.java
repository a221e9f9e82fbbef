package com.belveria.location;

import android.location.Location;

import com.belveria.utils.ProjectionUtils;
import com.fenvelin.libs.maps.BBOX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules trail following rests on: projection, direction, roadbook bearing, checkpoints. */
@RunWith(RobolectricTestRunner.class)
public class TrailProjectionRulesTest {

    static final double D = 0.002; // about 222 m

    static Location at(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    static List<Location> trail(double... latLons) {
        List<Location> points = new ArrayList<>();
        for (int i = 0; i < latLons.length; i += 2) points.add(at(latLons[i], latLons[i + 1]));
        return points;
    }

    static ProjectionLocationManager manager(List<Location> points, int window) {
        ProjectionLocationManager m = new ProjectionLocationManager(null, new ProjectionLocationManager.Config(0.1, window, 0, 5));
        m.setTrailPoints(points);
        m.setBBox(new BBOX(-1, 1, -1, 1));
        return m;
    }

    @Test
    public void projectionKeepsItsPlaceOnATrailThatRevisitsAPoint() {
        // Through X = (0, D) twice: east, a loop north and west, back down through X, then south.
        List<Location> points = trail(0, 0, 0, D, 0, 2 * D, D, 2 * D, D, D, 0, D, -D, D, -2 * D, D);
        ProjectionLocationManager m = manager(points, 3);
        Roadbook roadbook = new Roadbook(null, m);
        roadbook.setTrailPoints(new ArrayList<>(points));
        double[][] walk = {{0, D / 2}, {0, 1.5 * D}, {D / 2, 2 * D}, {D, 1.5 * D}, {D / 2, D}, {-0.1 * D, D}, {-0.2 * D, D}};
        ProjectionLocationManager.ProjectionInformation pi = null;
        for (double[] f : walk) pi = m.getProjectedLocation(at(f[0], f[1]));
        assertTrue(pi.isOnTrack());
        assertEquals(5.2 * D * 111195, pi.getTraveledDistance(), 5);
        assertEquals(ProjectionUtils.Direction.CORRECT_DIRECTION, m.getTrackDirectionBasedOnTraveledDistance());
        // The way ahead is south, down from the second visit of X.
        assertEquals(180, roadbook.getDirectionAngle(true), 0.5);

        // Walking the loop backwards is the opposite direction.
        for (int i = walk.length - 2; i >= 0; i--) m.getProjectedLocation(at(walk[i][0], walk[i][1]));
        assertEquals(ProjectionUtils.Direction.OPPOSITE_DIRECTION, m.getTrackDirectionBasedOnTraveledDistance());

        // Off the trail by more than the tolerance.
        assertFalse(m.getProjectedLocation(at(0.003, 0)).isOnTrack());
    }

    @Test
    public void aSecondTrailIsSearchedFromItsStart() {
        ProjectionLocationManager m = manager(trail(0, 0, 0, D, 0, 2 * D), 2);
        assertTrue(m.getProjectedLocation(at(0, D / 2)).isOnTrack());
        m.setTrailPoints(trail(0.5, 0.5, 0.5 + D, 0.5, 0.5 + 2 * D, 0.5));
        ProjectionLocationManager.ProjectionInformation pi = m.getProjectedLocation(at(0.5 + D / 2, 0.5));
        assertTrue(pi.isOnTrack());
        assertEquals(D / 2 * 111195, pi.getTraveledDistance(), 2);
    }

    @Test
    public void aJumpAlongTheTrailDropsTheFixesBeforeItOnly() {
        TrailFollowingChecker checker = new TrailFollowingChecker(null, trail(0, 0, 5 * D, 0), 2, 6);
        checker.getProjectionManager().setBBox(new BBOX(-1, 1, -1, 1));
        checker.getProjectionManager().getProjectedLocation(at(0, 0));
        WayDirector wd = checker.getWayDirector();
        // Steps of 22 m, then a jump of 222 m on the newest pair: the fix after it stays.
        for (double lat : new double[] {0.0002, 0.0004, 0.0006, 0.0006 + D}) wd.addLocationToQueue(at(lat, 0));
        wd.purgeDistanceUselessLocations();
        assertEquals(1, wd.getComputedLocations().size());
    }

    @Test
    public void roadbookBearingFollowsTheTrailNorthThenEast() {
        List<Location> points = trail(0, 0, 2 * D, 0, 2 * D, 2 * D);
        ProjectionLocationManager m = manager(points, 10);
        Roadbook roadbook = new Roadbook(null, m);
        roadbook.setTrailPoints(new ArrayList<>(points));

        m.getProjectedLocation(at(D / 2, 0));
        assertEquals(0, roadbook.getDirectionAngle(true), 0.5);

        // Further north on the same meridian, just before the bend: the trail ahead heads east.
        m.getProjectedLocation(at(2 * D - 0.0001, 0));
        double angle = roadbook.getDirectionAngle(true);
        assertTrue("angle " + angle, angle > 30 && angle < 90);
    }

    @Test
    public void checkpointsAreReachedOnlyWhereTheWalkerPassed() {
        // 5 * D north is about 1112 m: checkpoints at 500 m, 1000 m and the end.
        CheckpointIndicator checkpoints = new CheckpointIndicator(trail(0, 0, 5 * D, 0));
        for (double lat = 0; lat < 0.0055; lat += 0.0005) checkpoints.update(at(lat, 0.0001));
        List<CheckpointLocation> list = checkpoints.getCheckpoints();
        assertEquals(3, list.size());
        assertTrue(list.get(0).isReached());
        assertFalse(list.get(1).isReached());
        assertFalse(list.get(2).isReached());
    }
}
