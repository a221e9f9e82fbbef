/*
 * Builds the trail's checkpoints once, in the constructor, then marks them reached as fixes arrive
 * through update. update and getCheckpoints are synchronized, so fixes and readers may come from
 * different threads.
 */
package com.belveria.location;

import android.location.Location;

import com.belveria.utils.ProjectionUtils;
import com.fenvelin.libs.util.android.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkpoints of a followed trail: one every CHECKPOINT_SPACING metres along it and one at its
 * end. Each fix marks the checkpoints it comes within ON_TRACK_TOLERANCE of as reached.
 */
public class CheckpointIndicator {

    public static final double CHECKPOINT_SPACING = 500.0;

    private final ArrayList<CheckpointLocation> mCheckpoints = new ArrayList<>();

    public CheckpointIndicator(List<Location> trailPoints) {
        // Null or empty input leaves no checkpoints at all, not even an end one.
        if (trailPoints == null || trailPoints.isEmpty()) return;
        ArrayList<Location> points = new ArrayList<>(trailPoints);
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += GeoUtils.distanceBetween(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude(), points.get(i).getLatitude(), points.get(i).getLongitude());
        }
        Location first = points.get(0);
        // Asks for the trail length divided by the spacing, truncated, so a 1250 m trail requests
        // 2 samples.
        ArrayList<Location> samples = RoadBookAlgorithm.getSamples(points, first, first, CHECKPOINT_SPACING, (int) (length / CHECKPOINT_SPACING));
        if (samples != null) {
            for (Location l : samples) mCheckpoints.add(new CheckpointLocation(l.getLatitude(), l.getLongitude()));
        }
        Location last = points.get(points.size() - 1);
        // The last point is always added, so a one-point trail gets a single checkpoint there.
        mCheckpoints.add(new CheckpointLocation(last.getLatitude(), last.getLongitude()));
    }

    public synchronized void update(Location fix) {
        for (CheckpointLocation c : mCheckpoints) {
            // A reached checkpoint stays reached, and one fix can reach several.
            if (!c.isReached() && GeoUtils.distanceBetween(c.getLatitude(), c.getLongitude(), fix.getLatitude(), fix.getLongitude()) <= ProjectionUtils.ON_TRACK_TOLERANCE) {
                c.setReached(true);
            }
        }
    }

    public synchronized List<CheckpointLocation> getCheckpoints() {
        // A new list, but it holds the same checkpoint objects, so their reached flags can still
        // change later.
        return new ArrayList<>(mCheckpoints);
    }
}
