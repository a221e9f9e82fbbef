/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which can't be had here (not
 * served for the support library 28). Only the members the app calls. Nothing is sent anywhere:
 * the current screen and the names of the logged events are kept as plain state.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private String mCurrentScreen;
    private final List<String> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mCurrentScreen = screenName;
    }

    public void logEvent(String name, Bundle params) {
        mEvents.add(name);
    }

    /** The name last given to setCurrentScreen. */
    public String getCurrentScreen() {
        return mCurrentScreen;
    }

    /** The names of the events logged so far, oldest first. */
    public List<String> getLoggedEvents() {
        return mEvents;
    }
}
