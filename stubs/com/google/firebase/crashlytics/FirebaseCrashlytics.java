/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which can't be had here (it
 * needs AndroidX, the app uses the support library 28). Only the members the app calls. Nothing is
 * sent anywhere: recorded exceptions are kept as plain state.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics sInstance;

    private final List<Throwable> mRecorded = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void recordException(Throwable throwable) {
        mRecorded.add(throwable);
    }

    /** The exceptions recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return mRecorded;
    }
}
