package com.fenvelin.apps.belveria;

import android.app.Application;

import com.belveria.data.managers.SignedInUserLoader;
import com.belveria.reporting.FirebaseAnalyticsReporter;
import com.belveria.reporting.FirebaseCrashReporter;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.reporting.AnalyticsReporter;
import com.fenvelin.libs.reporting.CrashReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's Application: keeps the analytics tracker and the activities' lifecycle handler.
 */
public class BelveriaApp extends App {

    private static FirebaseAnalytics sTracker;
    private static BelveriaAppLifecycleActivityHandler sLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        sTracker = FirebaseAnalytics.getInstance(this);
        sLifecycle = new BelveriaAppLifecycleActivityHandler();
        registerActivityLifecycleCallbacks(sLifecycle);
        AnalyticsReporter.instance().setHandler(new FirebaseAnalyticsReporter(this));
        CrashReporter.instance().setHandler(new FirebaseCrashReporter(this));
        SignedInUserLoader.follow(this);
    }

    public static FirebaseAnalytics getTracker() {
        return sTracker;
    }

    public static Application.ActivityLifecycleCallbacks getLifecycle() {
        return sLifecycle;
    }
}
