package com.fenvelin.apps.belveria;

import android.app.Application;

import com.belveria.data.managers.SignedInUserLoader;
import com.fenvelin.libs.app.App;
import com.fenvelin.platform.PlatformSpecificUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's Application: keeps the analytics tracker and the activities' lifecycle handler, and
 * sets up the platform's services (crash reporting, analytics, billing, the map engine, ads).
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
        PlatformSpecificUtils.setupCrashService(this);
        PlatformSpecificUtils.setupAnalyticsService(this);
        PlatformSpecificUtils.setupInAppBilling();
        PlatformSpecificUtils.setupMapView();
        PlatformSpecificUtils.setupAdsService(this);
        SignedInUserLoader.follow(this);
    }

    public static FirebaseAnalytics getTracker() {
        return sTracker;
    }

    public static Application.ActivityLifecycleCallbacks getLifecycle() {
        return sLifecycle;
    }
}
