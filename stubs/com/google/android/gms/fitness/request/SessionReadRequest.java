/*
 * Stand-in for a Google Fit session query (play-services-fitness, see Fitness): the sessions that
 * started within a time interval.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest {

    private final long mStartMillis;
    private final long mEndMillis;

    private SessionReadRequest(long startMillis, long endMillis) {
        mStartMillis = startMillis;
        mEndMillis = endMillis;
    }

    /** True when the time (ms) lies in the interval asked for. */
    public boolean contains(long timeMillis) {
        return timeMillis >= mStartMillis && timeMillis <= mEndMillis;
    }

    public static class Builder {
        private long mStartMillis;
        private long mEndMillis;

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            mStartMillis = unit.toMillis(start);
            mEndMillis = unit.toMillis(end);
            return this;
        }

        public Builder read(DataType dataType) {
            return this;
        }

        public Builder readSessionsFromAllApps() {
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(mStartMillis, mEndMillis);
        }
    }
}
