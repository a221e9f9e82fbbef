/*
 * Checks reporting under Robolectric. The first test starts activities and reads the tracker's
 * current screen: a MapTypesActivity must report its screen name, and a plain Activity must fall
 * back to a package name. The second test writes app preferences and expects only the app.user
 * keys to reach the crash reporter's keys, user name and identifier. It also expects an exception
 * logged through CrashReporter to be recorded by FirebaseCrashlytics.
 */
package com.belveria.reporting;

import android.app.Activity;

import com.belveria.ui.screens.MapTypesActivity;
import com.crashlytics.android.Crashlytics;
import com.fenvelin.apps.belveria.BelveriaApp;
import com.fenvelin.libs.app.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    @Test
    public void eachScreenIsReportedWhenShownUnderItsScreenName() throws Exception {
        // The server is needed only while the screen starts; the tracker's current screen is read
        // after the server has stopped.
        StubServer server = StubServer.start(0);
        try {
            Robolectric.buildActivity(MapTypesActivity.class).setup();
        } finally {
            server.stop();
        }
        assertEquals("Map Types Screen", BelveriaApp.getTracker().getCurrentScreen());
        // A screen without @Screen is reported under the package name.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("com.fenvelin", BelveriaApp.getTracker().getCurrentScreen());
    }

    @Test
    public void crashReportsCarryTheAppPreferencesAndTheUser() {
        // Checked before the test writes app.user.id, so this is the identifier when no id is
        // stored.
        assertEquals("-2", Crashlytics.getUserIdentifier());
        App.getPreferences().putString("app.user.publishName", "Ann");
        // A key outside the app.user prefix, which must not be copied to the crash keys.
        App.getPreferences().putString("other.key", "x");
        // Written through edit().apply() rather than putString, and still expected to reach the
        // identifier as the string "42".
        App.getPreferences().edit().putInt("app.user.id", 42).apply();
        assertEquals("Ann", Crashlytics.getUserName());
        assertEquals("Ann", Crashlytics.getKeys().get("app.user.publishName"));
        assertEquals("42", Crashlytics.getUserIdentifier());
        assertFalse(Crashlytics.getKeys().containsKey("other.key"));

        // After removal the key stays in the crash keys with an empty value, while the user name
        // goes back to null.
        App.getPreferences().edit().remove("app.user.publishName").apply();
        assertEquals("", Crashlytics.getKeys().get("app.user.publishName"));
        assertNull(Crashlytics.getUserName());

        Exception failure = new Exception("boom");
        // The same Exception instance, logged through CrashReporter, must appear among
        // FirebaseCrashlytics' recorded exceptions.
        com.fenvelin.libs.reporting.CrashReporter.instance().logException(failure);
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().contains(failure));
    }
}
