package com.fenvelin.libs.reporting;

import android.app.Activity;

/**
 * The app's analytics, whatever service the platform has: reports go to the handler the platform
 * set up (PlatformSpecificUtils.setupAnalyticsService); without one nothing is reported.
 */
public class AnalyticsReporter {

    /** A platform's analytics service. */
    public interface Handler {
        void trackScreen(Activity activity);
    }

    private static AnalyticsReporter sInstance;

    private Handler mHandler;

    public static synchronized AnalyticsReporter instance() {
        if (sInstance == null) {
            sInstance = new AnalyticsReporter();
        }
        return sInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** Reports the screen the activity shows. */
    public void trackScreen(Activity activity) {
        if (mHandler != null) {
            mHandler.trackScreen(activity);
        }
    }
}
