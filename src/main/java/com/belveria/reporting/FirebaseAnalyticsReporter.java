package com.belveria.reporting;

import android.app.Activity;
import android.content.Context;

import com.fenvelin.libs.reporting.AnalyticsReporter;

/**
 * Firebase Analytics behind the app's AnalyticsReporter: screens are reported through Analytics,
 * under their @Screen name.
 */
public class FirebaseAnalyticsReporter implements AnalyticsReporter.Handler {

    public FirebaseAnalyticsReporter(Context context) {
    }

    @Override
    public void trackScreen(Activity activity) {
        Analytics.instance().trackScreen(activity);
    }
}
