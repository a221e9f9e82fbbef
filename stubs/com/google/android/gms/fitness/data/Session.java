/*
 * Stand-in for a Google Fit session (play-services-fitness, see Fitness): a named activity that
 * started at a given time.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Holds only what the builder was given, and no end time is ever set.
 */
public class Session {

    private final String mName;
    private final String mIdentifier;
    private final String mDescription;
    private final String mActivity;
    private final long mStartTimeMillis;

    private Session(Builder builder) {
        mName = builder.mName;
        mIdentifier = builder.mIdentifier;
        mDescription = builder.mDescription;
        mActivity = builder.mActivity;
        mStartTimeMillis = builder.mStartTimeMillis;
    }

    public String getName() {
        return mName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getActivity() {
        return mActivity;
    }

    public long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    public static class Builder {
        private String mName;
        private String mIdentifier;
        private String mDescription;
        private String mActivity;
        private long mStartTimeMillis;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            mStartTimeMillis = unit.toMillis(time);
            return this;
        }

        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        /**
         * Builds even when no start time was set, giving 0, whereas Google Fit's builder throws
         * IllegalStateException.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
