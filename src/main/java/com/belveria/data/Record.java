package com.belveria.data;

import com.belveria.data.db.RecordDatabase;
import com.fenvelin.libs.recorder.GPSLocation;
import com.fenvelin.libs.util.android.GeoUtils;

/**
 * A track recording: its state, its running measures and, in its database, its points and photos.
 * A pause ends a segment: the gap up to the next fix counts neither in distance nor in duration.
 */
public class Record {

    public static final int STATE_READY = 19;
    public static final int STATE_IN_PROGRESS = 20;
    public static final int STATE_PAUSED = 21;
    public static final int STATE_ENDED = 22;

    private final long mId;
    private String mName;
    private int mState = STATE_READY;
    private long mStartTime;
    private long mDuration;
    private double mDistance;
    private double mAscent;
    private double mDescent;
    private int mSegment;
    private GPSLocation mLastLocation;

    public Record(long id, String name) {
        mId = id;
        mName = name;
    }

    /** Sets the stored values back, as the database read them. */
    public void restore(int state, long startTime, long duration, double distance, double gain, double loss, int segment) {
        mState = state;
        mStartTime = startTime;
        mDuration = duration;
        mDistance = distance;
        mAscent = gain;
        mDescent = loss;
        mSegment = segment;
    }

    public RecordDatabase getDatabase() {
        return new RecordDatabase(mId);
    }

    public synchronized void start() {
        if (mState == STATE_READY || mState == STATE_PAUSED) {
            if (mStartTime == 0) mStartTime = System.currentTimeMillis();
            mState = STATE_IN_PROGRESS;
            RecordDatabase.save(this);
        }
    }

    public synchronized void pause() {
        if (mState == STATE_IN_PROGRESS) {
            mState = STATE_PAUSED;
            mSegment++;
            mLastLocation = null;
            RecordDatabase.save(this);
        }
    }

    public synchronized void stop() {
        mState = STATE_ENDED;
        RecordDatabase.save(this);
    }

    /**
     * Stores the fix while the record is in progress and adds the way from the previous fix of
     * the segment to the measures. Returns whether it was stored.
     */
    public synchronized boolean addLocation(GPSLocation l) {
        if (mState != STATE_IN_PROGRESS) return false;
        if (mLastLocation != null) {
            mDistance += GeoUtils.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), l.getLatitude(), l.getLongitude());
            mDuration += Math.max(0, l.getTime() - mLastLocation.getTime());
            double climb = (double) l.getElevation() - (double) mLastLocation.getElevation();
            if (climb > 0) mAscent += climb;
            else mDescent -= climb;
        }
        mLastLocation = l;
        getDatabase().addLocation(l, mSegment);
        RecordDatabase.save(this);
        return true;
    }

    public long getId() { return mId; }
    public String getName() { return mName; }
    public int getState() { return mState; }
    public boolean isPaused() { return mState == STATE_PAUSED; }
    public long getStartTime() { return mStartTime; }
    /** Time spent moving between fixes, in ms. */
    public long getDuration() { return mDuration; }
    /** In metres. */
    public double getDistance() { return mDistance; }
    /** In km/h, 0 before any duration. */
    public double getAverageSpeed() { return mDuration > 0 ? mDistance / 1000.0 / (mDuration / 3600000.0) : 0; }
    public double getAscent() { return mAscent; }
    public double getDescent() { return mDescent; }
    public int getSegment() { return mSegment; }
    /** The last stored fix of the running segment (null after a pause). */
    public GPSLocation getLastLocation() { return mLastLocation; }
}
