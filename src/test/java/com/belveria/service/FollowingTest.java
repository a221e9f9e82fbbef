/*
 * Tests trail following. followFromDetails opens CatalogObjectDetailsActivity for a two-point
 * trail running due north, taps its follow button, and starts GPSTrackerService with the intent
 * that the click started. Fixes then come through RecordingTest.fix, which simulates a GPS
 * location and idles the main looper, so every check sees the service's reaction at once. One test
 * walks along the trail and then off it, checking navigation state, alarms, notifications and the
 * roadbook angle. The other checks that MainActivity's debug layer draws the fix projected onto
 * the trail when the matching preference is on.
 */
package com.belveria.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.belveria.R;
import com.belveria.data.Trace;
import com.belveria.data.Trail;
import com.belveria.data.TrailDetails;
import com.belveria.location.NavigationInfo;
import com.belveria.location.TrailFollowingChecker;
import com.belveria.maps.layers.VectorDebugLayer;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;
import com.belveria.ui.screens.MainActivity;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.LocationPath;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.belveria.service.RecordingTest.fix;
import static com.belveria.service.RecordingTest.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowingTest {

    /** The tracker as the trail's details screen starts it, for a trail 1 km due north. */
    static ServiceController<GPSTrackerService> followFromDetails() {
        LocationPath path = new LocationPath();
        // 0.009° of latitude is about 1 km, so the trail runs due north from 45,6 to 45.009,6.
        path.addLocation(new com.fenvelin.libs.maps.Location(45, 6));
        path.addLocation(new com.fenvelin.libs.maps.Location(45.009, 6));
        Trail trail = new Trail();
        trail.setDetails(new TrailDetails());
        trail.getDetails().setTrace(new Trace(path));
        Intent details = new Intent(RuntimeEnvironment.getApplication(), CatalogObjectDetailsActivity.class).putExtra(CatalogObjectDetailsActivity.EXTRA_TRAIL, trail);
        Robolectric.buildActivity(CatalogObjectDetailsActivity.class, details).setup().get().findViewById(R.id.btnFollow).performClick();
        // The service is built from the last intent the click started, then created and given one
        // start command with id 1.
        return Robolectric.buildService(GPSTrackerService.class, lastStarted()).create().startCommand(0, 1);
    }

    @Test
    public void leavingTheTrailRaisesTheAlarmAndTheArrowPointsAlongIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(0);
        ServiceController<GPSTrackerService> controller = followFromDetails();
        GPSTrackerService service = controller.get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        long t = 0;
        // Nine fixes 0.0003° apart (about 33 m), heading due north along the trail, 10 s apart. t
        // is advanced before each fix, so the first fix is at 10 000 ms and the last at 90 000 ms.
        for (int i = 0; i <= 8; i++) fix(45 + i * 0.0003, 6, t += 10000);
        TrailFollowingChecker checker = service.getTrailFollowingChecker();
        assertEquals(NavigationInfo.STATE_ON_TRAIL, service.getProjectionManager().getNavigationInfo().getStateInfo());
        assertEquals(0, checker.getRoadbook().getOldCalculatedAngle(), 1);
        // Taken modulo 360, so an angle of a full turn also reads as 0.
        assertEquals(0, checker.getRoadbookAngle() % 360, 1);
        // While the walker is following, notification 5500 must carry a large icon.
        assertNotNull(shadowOf(nm).getNotification(5500).getLargeIcon());

        // Then east, away from it: the third fix off the trail raises the first alarm.
        for (int i = 1; i <= 2; i++) fix(45.0024, 6 + i * 0.001, t += 10000);
        // Two steps of 0.001° east (about 79 m each at 45° N, reaching 6.002) are not yet enough
        // for an alarm.
        assertEquals(TrailFollowingChecker.ALARM_NONE, service.getLastAlarm());
        assertNull(shadowOf(nm).getNotification(5501));
        fix(45.0024, 6.003, t += 10000);
        // The third fix off the trail, at 6.003, sets the first-occurrence alarm and posts
        // notification 5501.
        assertEquals(TrailFollowingChecker.ALARM_FIRST_OCCURENCE, service.getLastAlarm());
        assertNotNull(shadowOf(nm).getNotification(5501));
        assertEquals(NavigationInfo.STATE_WAS_ON_TRAIL, service.getProjectionManager().getNavigationInfo().getStateInfo());

        // The trail still runs north, and the walker heads east: the arrow points left.
        assertEquals(0, checker.getRoadbook().getOldCalculatedAngle(), 1);
        // A tolerance of 5° around 270, the left-pointing direction described above.
        assertEquals(270, checker.getRoadbookAngle(), 5);
        controller.destroy();
        server.stop();
    }

    @Test
    public void theMainMapShowsTheProjectionWhenItsPreferenceIsOn() throws Exception {
        StubServer server = StubServer.start(0);
        // commit() writes the preference synchronously, so it is already stored when MainActivity
        // is set up.
        App.getPreferences().edit().putBoolean("app.debug.displayProjectionInformation", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idled so that work MainActivity posted during setup has run before following starts.
        shadowOf(getMainLooper()).idle();
        ServiceController<GPSTrackerService> controller = followFromDetails();

        // 20 m east of the trail: projected onto it.
        fix(45.001, 6.00025, 10000);
        GoogleControllerImpl map = (GoogleControllerImpl) ((GMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
        // Set if any debug marker sits on the trail at the fix's latitude, that is at 45.001, 6,
        // within 1e-6°.
        boolean projected = false;
        for (BaseOverlay o : map.getOverlaysVector()) {
            // Every marker of a VectorDebugLayer is cast to GMarker; the null check skips markers
            // with no position.
            if (o instanceof VectorDebugLayer) for (GVectorObject m : ((VectorDebugLayer) o).getMarkers()) {
                GLatLng p = ((GMarker) m).getPosition();
                projected |= p != null && Math.abs(p.getLatitude() - 45.001) < 1e-6 && Math.abs(p.getLongitude() - 6) < 1e-6;
            }
        }
        assertTrue(projected);
        controller.destroy();
        server.stop();
    }
}
