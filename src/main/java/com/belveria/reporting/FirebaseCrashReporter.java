package com.belveria.reporting;

import android.content.Context;

import com.fenvelin.libs.reporting.CrashReporter.Handler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Crashlytics behind the app's crash reporting: the "app" preferences and the user go along with
 * the reports (CrashReporter), exceptions are recorded.
 */
public class FirebaseCrashReporter implements Handler {

    // Kept referenced: the preferences hold their change listener weakly.
    private final CrashReporter mPreferencesReporter;

    public FirebaseCrashReporter(Context context) {
        mPreferencesReporter = new CrashReporter();
    }

    @Override
    public void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
