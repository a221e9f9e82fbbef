package com.fenvelin.libs.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvelin.libs.prefs.GLVPreferenceManager;

/**
 * Base of the app's Application: holds the static singletons the code reaches from anywhere
 * (the application context, its resources, the preferences and the manifest's meta-data).
 */
public class App extends Application {

    private static App instance;
    private static GLVPreferenceManager preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new GLVPreferenceManager(this);
    }

    public static App getApplication() {
        return instance;
    }

    public static Resources getGlobalResources() {
        return instance.getResources();
    }

    public static GLVPreferenceManager getPreferences() {
        return preferences;
    }

    /** The application's meta-data from the manifest (an empty bundle when it has none). */
    public static Bundle getMetadata() {
        try {
            ApplicationInfo info = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
