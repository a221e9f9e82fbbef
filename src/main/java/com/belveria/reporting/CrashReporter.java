/*
 * Mirrors the app's shared preferences into Crashlytics custom keys, so crash reports carry the
 * settings in force. On construction it copies each key starting with "app" and sets the user name
 * and id. It then stays registered as a change listener to keep those keys current.
 */
package com.belveria.reporting;

import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.fenvelin.libs.app.App;

import java.util.Map;

public class CrashReporter implements SharedPreferences.OnSharedPreferenceChangeListener
{

    public CrashReporter()
    {
        initializeWithCrashlytics();
    }

    //region Initialize
    private void initializeWithCrashlytics()
    {
        //Register all prefs which will be taken care of.
        collectPreferences();
    }
    //endregion

    private void setCrashlyticsValue(String key, Object value)
    {
        // Crashlytics keys take strings, so null becomes an empty string and other values their
        // toString, e.g. Boolean true becomes "true".
        if (value == null)
        {
            Crashlytics.setString(key, "");
        }
        else
        {
            Crashlytics.setString(key, value.toString());
        }
    }

    private void collectPreferences()
    {
        final SharedPreferences prefs = App.getPreferences().getSharedPreferences();
        // SharedPreferences holds listeners only weakly, so updates stop once this reporter is no
        // longer referenced.
        prefs.registerOnSharedPreferenceChangeListener(this);

        Map<String, ?> pairs = prefs.getAll();

        for (String key : pairs.keySet())
        {
            if (key.startsWith("app"))
            {
                setCrashlyticsValue(key, pairs.get(key));
            }
        }

        //setting up the user name and user id
        Crashlytics.setUserName(App.getPreferences().getString("app.user.publishName", null));
        // The id is stored as an int and is turned into text; with no stored id the default -2 is
        // sent.
        Crashlytics.setUserIdentifier("" + App.getPreferences().getInt("app.user.id", -2));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // A null key, delivered when all preferences are cleared, is ignored.
        if (key != null && key.startsWith("app"))
        {
            Map<String, ?> pairs = sharedPreferences.getAll();
            Object objectValue = pairs.get(key);
            setCrashlyticsValue(key, objectValue);
            // A removed preference has no value any more
            String stringValue = objectValue == null ? null : objectValue.toString();
            if (key.equals("app.user.publishName"))
            {
                Crashlytics.setUserName(stringValue);
            }
            else if (key.equals("app.user.id"))
            {
                Crashlytics.setUserIdentifier(stringValue);
            }
        }
    }
}
