/*
 * Wraps one FirebaseAnalytics tracker for screen and event logging, created lazily from
 * BelveriaApp's tracker on the first instance() call. Screens are named from the Screen annotation
 * on the activity class, and events are logged by their name from Constants with no parameters.
 */
package com.belveria.reporting;

import android.app.Activity;

import com.fenvelin.apps.belveria.BelveriaApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics
{

    /**
     * Event name strings passed to FirebaseAnalytics.logEvent.
     */
    public static class Constants
    {
        public static final String EVENT_SUBSCRIPTION_PURCHASING = "event_subscription_purchasing";
        public static final String EVENT_SUBSCRIPTION_PURCHASING_COMPLETED = "event_subscription_purchasing_completed";
        public static final String EVENT_SUBSCRIPTION_PURCHASING_CANCELED = "event_subscription_purchasing_canceled";

        public static final String EVENT_TRAIL_OPEN_FREE = "event_trail_open_self";
        public static final String EVENT_TRAIL_OPEN_PRO = "event_trail_open_pro";
        public static final String EVENT_TRAIL_OPEN_PREMIUM = "event_trail_other";
        public static final String EVENT_SKIP_QUICK_GUIDE = "event_skip_quick_guide";
        public static final String EVENT_AD_LOAD_FAILED = "event_ad_load_failed";
    }

    private static Analytics __INSTANCE = null;

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized Analytics instance()
    {
        if(__INSTANCE == null)
        {
            __INSTANCE = new Analytics(BelveriaApp.getTracker());
        }
        return __INSTANCE;
    }

    FirebaseAnalytics mAnalytics;

    private Analytics(FirebaseAnalytics analytics)
    {
        mAnalytics = analytics;
    }

    public void trackScreen(Activity activity)
    {
        // The annotation can be read here because Screen has runtime retention.
        Screen screenObject = activity.getClass().getAnnotation(Screen.class);
        String screenName;
        if (screenObject != null)
        {
            screenName = screenObject.name();
        }
        else
        {
            // Without the annotation the package name is used, and it is the same for every
            // activity of the app, so all unannotated screens share one name.
            screenName = activity.getPackageName();
        }

        mAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public void trackEvent()
    {

    }

    public void trackOpenTrail()
    {

    }

    public void trackQuickGuideSkipped()
    {
        // Null parameters send the event with no extra data.
        mAnalytics.logEvent(Constants.EVENT_SKIP_QUICK_GUIDE, null);
    }

    public void trackAdLoadFailed()
    {
        mAnalytics.logEvent(Constants.EVENT_AD_LOAD_FAILED, null);
    }
}
