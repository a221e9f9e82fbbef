/*
 * Records a walk as a foreground service driven by start, pause and stop commands, read from the
 * last path segment of the intent's data URI. Start continues the current record unless there is
 * none or it has ended, then registers for location fixes. Each fix passes a small-movement
 * detector before it is appended. Each change refreshes the notification and fires
 * EVENT_RECORD_UPDATED. Stop unregisters, ends the record, leaves its notification on screen but
 * out of the foreground, and stops the service.
 */
package com.belveria.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belveria.R;
import com.belveria.data.Record;
import com.belveria.data.db.RecordDatabase;
import com.belveria.location.LocationManagerFactory;
import com.belveria.ui.screens.MainActivity;
import com.belveria.ui.widgets.TallRecordingNotificationWidget;
import com.fenvelin.libs.geo.GLVLocationManagerListener;
import com.fenvelin.libs.recorder.GPSLocation;
import com.fenvelin.libs.recorder.SmallMovementDetector;
import com.fenvelin.libs.service.BaseService;

import java.text.DateFormat;
import java.util.Date;

/**
 * Records the GPS track. Started with the data belveria://recorder/start, /pause or /stop; while
 * it records, it stores each fix that moved far enough into the record, keeps the recording
 * notification up to date and sends EVENT_RECORD_UPDATED with the record.
 */
public class GPSRecorderService extends BaseService implements GLVLocationManagerListener {

    /**
     * Event data is the Record itself, so listeners read its state from it directly.
     */
    public static final int EVENT_RECORD_UPDATED = 5400;
    public static final String ACTION_START = "start";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";

    private static final int NOTIFICATION_ID = 5400;
    private static final String CHANNEL_ID = "recording";
    /** Fixes closer than this (in metres) to the last stored one are not stored. */
    private static final int MIN_DISTANCE = 10;

    /**
     * Null until the first start; after stop it keeps the ended record, so getRecord still returns
     * it and the next start creates a new one.
     */
    private Record mRecord;
    private final SmallMovementDetector mDetector = new SmallMovementDetector(MIN_DISTANCE);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without data gives a null action, which matches no branch, so the
        // command only returns START_NOT_STICKY.
        String action = intent != null && intent.getData() != null ? intent.getData().getLastPathSegment() : null;
        if (ACTION_START.equals(action)) {
            // A paused record is resumed rather than replaced; a new one, named by the current
            // date and time in the default locale format, is made only when there is none or the
            // last one ended.
            if (mRecord == null || mRecord.getState() == Record.STATE_ENDED) {
                mRecord = RecordDatabase.createRecord(DateFormat.getDateTimeInstance().format(new Date()));
            }
            mRecord.start();
            LocationManagerFactory.getLocationManager().addListener(this);
            // Runs after mRecord is set, because buildNotification reads its name and state.
            startForeground(NOTIFICATION_ID, buildNotification());
            fireEvent(EVENT_RECORD_UPDATED, mRecord);
        } else if (mRecord != null && ACTION_PAUSE.equals(action)) {
            mRecord.pause();
            updateNotification();
            fireEvent(EVENT_RECORD_UPDATED, mRecord);
        } else if (mRecord != null && ACTION_STOP.equals(action)) {
            // The listener is removed before the record ends, so no fix is appended to a stopped
            // record.
            LocationManagerFactory.getLocationManager().removeListener(this);
            mRecord.stop();
            updateNotification();
            // False keeps the final notification shown; with the record ended it is no longer
            // ongoing and can be dismissed.
            stopForeground(false);
            fireEvent(EVENT_RECORD_UPDATED, mRecord);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Also unregisters when the service is destroyed without a stop command.
        LocationManagerFactory.getLocationManager().removeListener(this);
        super.onDestroy();
    }

    /** The record being made, or the last one, or null. */
    public Record getRecord() {
        return mRecord;
    }

    @Override
    public void onLocationUpdate(Location l) {
        // Fixes before any start, during a pause or after the end are ignored.
        if (mRecord == null || mRecord.getState() != Record.STATE_IN_PROGRESS) return;
        // The int cast truncates the accuracy to whole metres, e.g. 4.8 becomes 4.
        GPSLocation location = new GPSLocation.Builder(l.getLatitude(), l.getLongitude()).setAltitude(l.getAltitude())
                .setTime(l.getTime()).setSpeed(l.getSpeed()).setBearing(l.getBearing())
                .setAccuracyH((int) l.getAccuracy()).setProvider(l.getProvider()).build();
        // A fix the detector rejects is dropped with no notification update and no event.
        if (!mDetector.cacheLocation(location)) return;
        mDetector.flushLocations();
        mRecord.addLocation(location);
        updateNotification();
        fireEvent(EVENT_RECORD_UPDATED, mRecord);
    }

    @Override
    public void onProviderDisabled(String provider, Object extras) {
    }

    private void updateNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the channel is created the first time a notification is
        // built.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.recording), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification opens MainActivity.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Ongoing while recording or paused so it can't be swiped away; once the record has ended
        // the user can dismiss it.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_track)
                .setContentTitle(getString(R.string.recording) + " " + getString(R.string.app_name))
                .setContentText(mRecord.getName())
                .setCustomBigContentView(new TallRecordingNotificationWidget(this, mRecord).build())
                .setContentIntent(open)
                .setOngoing(mRecord.getState() != Record.STATE_ENDED)
                .build();
    }
}
