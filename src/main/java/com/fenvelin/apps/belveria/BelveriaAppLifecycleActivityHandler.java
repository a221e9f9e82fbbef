package com.fenvelin.apps.belveria;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belveria.ui.screens.MainActivity;
import com.fenvelin.libs.reporting.AnalyticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's live activities (created and not yet destroyed) and reports each screen the
 * user comes to.
 */
public class BelveriaAppLifecycleActivityHandler implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> mActivities = new ArrayList<>();

    /** True when one activity at most is alive: leaving it leaves the app. */
    public boolean isLastScreen() {
        return mActivities.size() <= 1;
    }

    /** True when a MainActivity is alive. */
    public boolean isMainScreenAvailable() {
        for (Activity activity : mActivities) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AnalyticsReporter.instance().trackScreen(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
