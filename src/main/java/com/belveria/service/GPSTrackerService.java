/*
 * Guides a walker along a trail as a foreground service. Start builds the trail from two parallel
 * coordinate arrays and replaces any running TrailFollowingChecker. It limits the checker's
 * projection manager to the trail's box and registers for fixes. Each fix passes in turn through
 * the checker's positions, projection, way director, roadbook and the checkpoint indicator; the
 * checker's alarm result then posts or cancels the off-trail notification. The ongoing
 * notification is then rebuilt with the direction arrow, and EVENT_NAVIGATION_UPDATED carries the
 * service itself, so listeners read its state through the getters.
 */
package com.belveria.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belveria.R;
import com.belveria.location.CheckpointIndicator;
import com.belveria.location.LocationManagerFactory;
import com.belveria.location.ProjectionLocationManager;
import com.belveria.location.TrailFollowingChecker;
import com.belveria.location.WayDirector;
import com.belveria.maps.layers.store.DisplayableBitmapStore;
import com.belveria.ui.screens.MainActivity;
import com.belveria.utils.ProjectionUtils;
import com.fenvelin.libs.geo.GLVLocationManagerListener;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.service.BaseService;

import java.util.ArrayList;

/**
 * Guides along a trail. Started with the data belveria://tracker/start and the trail's points in
 * EXTRA_LATITUDES and EXTRA_LONGITUDES, or belveria://tracker/stop. Each fix is projected on the
 * trail, the way ahead is worked out, checkpoints are ticked off and, after the walker has been on
 * the trail, leaving it raises the off-trail alarm. Sends EVENT_NAVIGATION_UPDATED after each fix.
 */
public class GPSTrackerService extends BaseService implements GLVLocationManagerListener {

    /**
     * Data is this service; its getters return null after a stop, since stopFollowing clears the
     * checker and the checkpoint indicator.
     */
    public static final int EVENT_NAVIGATION_UPDATED = 5500;
    /**
     * Parallel arrays: index i of each gives the latitude and longitude of the trail's i-th point.
     */
    public static final String EXTRA_LATITUDES = "latitudes";
    public static final String EXTRA_LONGITUDES = "longitudes";

    /** Off-trail checks in a row before the first and the second alarm. */
    private static final int FIRST_ALARM_DELAY = 3;
    private static final int LAST_ALARM_DELAY = 10;
    private static final int NOTIFICATION_ID = 5500;
    /**
     * The alarm has its own id, so it can be posted and cancelled without touching the ongoing
     * notification.
     */
    private static final int ALARM_NOTIFICATION_ID = 5501;
    private static final String CHANNEL_ID = "following";
    /**
     * A separate high-importance channel for the alarm, while the following channel stays low.
     */
    private static final String ALARM_CHANNEL_ID = "offtrail";

    /**
     * Null before the first start and after a stop; onLocationUpdate returns early on null, so
     * stray fixes are ignored.
     */
    private TrailFollowingChecker mChecker;
    private CheckpointIndicator mCheckpointIndicator;
    private ArrayList<Location> mTrailPoints;
    /**
     * Reset to ALARM_NONE on every start, so a new trail does not begin with the last trail's
     * alarm.
     */
    private int mLastAlarm = TrailFollowingChecker.ALARM_NONE;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null && intent.getData() != null ? intent.getData().getLastPathSegment() : null;
        if ("start".equals(action)) {
            double[] lats = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] lons = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            // Without both arrays or with fewer than two points nothing is started and the command
            // is ignored.
            if (lats == null || lons == null || lats.length < 2) return START_NOT_STICKY;
            mTrailPoints = new ArrayList<>();
            // Each bound starts at the opposite extreme, so the first point sets all four.
            double latMin = 90, latMax = -90, lonMin = 180, lonMax = -180;
            for (int i = 0; i < lats.length; i++) {
                // Only latitude and longitude are set; the provider string is a label.
                Location l = new Location("Fenvelin");
                l.setLatitude(lats[i]);
                l.setLongitude(lons[i]);
                mTrailPoints.add(l);
                latMin = Math.min(latMin, lats[i]);
                latMax = Math.max(latMax, lats[i]);
                lonMin = Math.min(lonMin, lons[i]);
                lonMax = Math.max(lonMax, lons[i]);
            }
            // A start while already following stops the old checker before following the new
            // trail.
            if (mChecker != null) mChecker.stop();
            mChecker = new TrailFollowingChecker(LocationManagerFactory.getLocationManager(), mTrailPoints, FIRST_ALARM_DELAY, LAST_ALARM_DELAY);
            mChecker.resetAlarmCount();
            // The trail's box, widened by the on-track tolerance: fixes outside it are off the trail.
            double dLat = ProjectionUtils.ON_TRACK_TOLERANCE / 111195.0;
            // 111195 m is about one degree of latitude, so dLat turns metres into degrees; a
            // degree of longitude shrinks with the cosine of the latitude. For example, a 50 m
            // tolerance gives dLat ≈ 0.00045°, and at a mid latitude of 60° (cos 0.5) dLon ≈
            // 0.0009°.
            double dLon = dLat / Math.cos(Math.toRadians((latMin + latMax) / 2));
            // The arguments are, in order, the minimum and maximum longitude, then the minimum and
            // maximum latitude.
            mChecker.getProjectionManager().setBBox(new BBOX(lonMin - dLon, lonMax + dLon, latMin - dLat, latMax + dLat));
            mCheckpointIndicator = new CheckpointIndicator(mTrailPoints);
            mLastAlarm = TrailFollowingChecker.ALARM_NONE;
            // Registered only once the checker and the indicator are in place, so the first fix
            // finds them.
            LocationManagerFactory.getLocationManager().addListener(this);
            startForeground(NOTIFICATION_ID, buildNotification());
            fireEvent(EVENT_NAVIGATION_UPDATED, this);
        } else if ("stop".equals(action)) {
            // stopForeground(true) removes the ongoing notification; the alarm has its own id and
            // is cancelled on the next line.
            stopFollowing();
            stopForeground(true);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(ALARM_NOTIFICATION_ID);
            fireEvent(EVENT_NAVIGATION_UPDATED, this);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Shared by stop and onDestroy; when nothing is being followed, the null checker is skipped.
     */
    private void stopFollowing() {
        LocationManagerFactory.getLocationManager().removeListener(this);
        if (mChecker != null) mChecker.stop();
        mChecker = null;
        mCheckpointIndicator = null;
    }

    @Override
    public void onDestroy() {
        stopFollowing();
        super.onDestroy();
    }

    public TrailFollowingChecker getTrailFollowingChecker() {
        return mChecker;
    }

    public ProjectionLocationManager getProjectionManager() {
        // Null when no trail is being followed.
        return mChecker != null ? mChecker.getProjectionManager() : null;
    }

    public CheckpointIndicator getCheckpointIndicator() {
        return mCheckpointIndicator;
    }

    /** The last alarm checkAlarm gave: one of TrailFollowingChecker's ALARM_ values. */
    public int getLastAlarm() {
        return mLastAlarm;
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (mChecker == null) return;
        // Called in this order on each fix; the results of getProjectedLocation and
        // getDirectionAngle are ignored, so these calls matter for what they change in the
        // checker's parts, which the getters and buildNotification read afterwards.
        mChecker.updateLastAcceptedGpsPositions(location);
        ProjectionLocationManager pm = mChecker.getProjectionManager();
        pm.getProjectedLocation();
        WayDirector wd = mChecker.getWayDirector();
        wd.purgeDistanceUselessLocations();
        wd.purgeDirectionUselessLocations();
        wd.computeWayDirection();
        mChecker.getRoadbook().getDirectionAngle(pm.getFollowedDirection());
        // Checkpoints are updated with the raw fix, not the projected one.
        mCheckpointIndicator.update(location);

        mLastAlarm = mChecker.checkAlarm(mTrailPoints);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Both alarm levels post under the same id, so the second replaces the first rather than
        // adding a second notification.
        if (mLastAlarm == TrailFollowingChecker.ALARM_FIRST_OCCURENCE || mLastAlarm == TrailFollowingChecker.ALARM_SECOND_OCCURENCE) {
            createChannel(ALARM_CHANNEL_ID, R.string.following_off_trail, NotificationManager.IMPORTANCE_HIGH);
            nm.notify(ALARM_NOTIFICATION_ID, new NotificationCompat.Builder(this, ALARM_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_track)
                    .setContentTitle(getString(R.string.following_off_trail))
                    .setContentText(getString(R.string.following_off_trail_text))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build());
        } else if (mLastAlarm == TrailFollowingChecker.ALARM_CANCEL && Boolean.TRUE.equals(pm.isOnTrack())) {
            // Cancelled only when the checker cancels the alarm and isOnTrack is TRUE; a null from
            // isOnTrack leaves the alarm shown.
            nm.cancel(ALARM_NOTIFICATION_ID);
        }
        // Rebuilt on every fix so its text and arrow follow the walker.
        nm.notify(NOTIFICATION_ID, buildNotification());
        fireEvent(EVENT_NAVIGATION_UPDATED, this);
    }

    @Override
    public void onProviderDisabled(String provider, Object extras) {
    }

    /**
     * Does nothing below API 26 or when the channel already exists.
     */
    private void createChannel(String id, int name, int importance) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(id) == null) {
            nm.createNotificationChannel(new NotificationChannel(id, getString(name), importance));
        }
    }

    /** The ongoing notification: the progress along the trail, or that the walk goes the wrong way. */
    private Notification buildNotification() {
        createChannel(CHANNEL_ID, R.string.following, NotificationManager.IMPORTANCE_LOW);
        ProjectionLocationManager pm = getProjectionManager();
        // The wrong-direction text takes precedence over the navigation info; the text is empty
        // when no trail is being followed.
        String text = pm == null ? "" : pm.getTrackDirectionBasedOnTraveledDistance() == ProjectionUtils.Direction.OPPOSITE_DIRECTION
                ? getString(R.string.following_wrong_direction) : pm.getNavigationInfo().getTextInfo();
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_track)
                .setContentTitle(getString(R.string.following))
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(true);
        // The arrow: the way along the trail, relative to the way the walker goes (up is straight on).
        if (mChecker != null && mChecker.getRoadbook().getOldCalculatedAngle() != null && mChecker.getWayDirector().getWayDirection() != null) {
            // Android rotates clockwise for positive degrees on screen, so with the arrow drawn
            // pointing up, a roadbook angle of 90 points it right.
            Matrix rotation = new Matrix();
            rotation.postRotate(mChecker.getRoadbookAngle());
            Bitmap arrow = DisplayableBitmapStore.drawArrow(18, getResources().getColor(R.color.colorPrimary), Color.WHITE);
            // With filtering on, an angle that is not a multiple of 90 gives a bitmap larger than
            // the arrow, to hold its rotated corners.
            builder.setLargeIcon(Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), rotation, true));
        }
        return builder.build();
    }
}
