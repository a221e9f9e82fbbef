/*
 * Wraps the context's default SharedPreferences. The getters return the given default when a key
 * is absent. Each put opens its own editor and applies it, so the new value is readable at once
 * while the disk write happens in the background.
 */
package com.fenvelin.libs.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences: the default shared preferences with typed getters and setters that
 * write at once.
 */
public class GLVPreferenceManager {

    private final SharedPreferences preferences;

    public GLVPreferenceManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * Returns a fresh editor: unlike the put helpers, nothing is saved until the caller applies or
     * commits it, so several changes can be grouped into one write.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
