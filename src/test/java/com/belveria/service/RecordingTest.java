/*
 * Tests recording from the map. Tapping MainActivity's record button starts GPSRecorderService,
 * which the test then drives by hand with startCommand, while fix simulates GPS locations. The
 * test checks the stored record's distance, duration and point count, the RecordLayer line on the
 * map, and the ongoing notification's views. It also checks that the same button stops the
 * recording, and that a RecordLayer taken off the map no longer grows. fix and lastStarted are
 * also used by FollowingTest.
 */
package com.belveria.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.data.Record;
import com.belveria.data.db.RecordDatabase;
import com.belveria.maps.layers.RecordLayer;
import com.belveria.ui.screens.MainActivity;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GVectorObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Each fix has a fixed 5 m accuracy. The given time in milliseconds is used both as wall-clock
     * time and, multiplied by 1 000 000, as elapsed-realtime nanoseconds, so 10000 ms becomes 10
     * 000 000 000 ns. The main looper is idled so the fix is handled before the method returns.
     */
    static void fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    /** The last service intent a screen started (binding the services also counts as starting them here). */
    static Intent lastStarted() {
        // Takes the last entry, so at least one service must have been started; otherwise get(-1)
        // throws IndexOutOfBoundsException.
        java.util.List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    static String text(View v, int id) {
        // Casts the view found by id to TextView, so the id must name one.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void recordingFromTheMapSavesTheRecordDrawsItAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btnRecord).performClick();
        Intent start = lastStarted();
        // Built from the intent the button started and given start id 1. The later taps reuse this
        // controller with start ids 2 and 3.
        ServiceController<GPSRecorderService> controller = Robolectric.buildService(GPSRecorderService.class, start).create().startCommand(0, 1);
        GPSRecorderService service = controller.get();

        // Four steps of 22 m, 10 s apart; the fix 3 m further is jitter and is not stored.
        for (int i = 0; i < 5; i++) fix(45 + i * 0.0002, 6, 10000L * i);
        // 0.00003° (about 3 m) past the fifth fix at 45.0008, and 10 s later.
        fix(45.00083, 6, 50000L);

        Record record = service.getRecord();
        assertEquals(Record.STATE_IN_PROGRESS, record.getState());
        // Four steps of 0.0002° of latitude, about 22.24 m each, add up to about 88.96 m.
        assertEquals(4 * 22.24, record.getDistance(), 0.1);
        // Runs from the first fix at 0 ms to the last stored fix at 40000 ms; the jitter fix at
        // 50000 ms does not extend it.
        assertEquals(40000, record.getDuration());
        // Five stored points, for the fixes from 0 to 40 s, without the jitter fix.
        assertEquals(5, RecordDatabase.loadRecord(record.getId()).getDatabase().getLocationPath().getCountOfPoints());

        // Drawn on the map, live fixes included.
        GoogleControllerImpl map = (GoogleControllerImpl) ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
        GLine line = null;
        for (BaseOverlay o : map.getOverlaysVector()) {
            if (o instanceof RecordLayer) for (GVectorObject m : ((RecordLayer) o).getMarkers()) if (m instanceof GLine) line = (GLine) m;
        }
        // At least six coordinates, one more than the five stored points, so the jitter fix must
        // be drawn as well.
        assertTrue(line.getCoordinates().size() >= 6);

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5400);
        // The big content RemoteViews are inflated so their text fields can be read.
        View views = n.bigContentView.apply(app, null);
        assertTrue(text(views, R.id.txtRecord).endsWith("in progress"));
        assertEquals("Distance", text(views, R.id.txtMeasureName1));
        // 88.96 m rounds to 89 m.
        assertEquals("89 m", text(views, R.id.txtMeasureValue1));
        // The duration of 40 s is shown as h:mm:ss, with a trailing space in the expected text.
        assertEquals("0:00:40 ", text(views, R.id.txtMeasureValue2));

        // The same button stops it: the record is saved as ended.
        activity.findViewById(R.id.btnRecord).performClick();
        // The intent from the stop tap is delivered by hand as start id 2.
        controller.withIntent(lastStarted()).startCommand(0, 2);
        assertEquals(Record.STATE_ENDED, RecordDatabase.loadRecord(record.getId()).getState());

        // A second record, empty when it is shown, is drawn once its fixes come; a layer taken
        // off the map follows no more fixes.
        activity.findViewById(R.id.btnRecord).performClick();
        controller.withIntent(lastStarted()).startCommand(0, 3);
        for (int i = 0; i < 3; i++) fix(45.01 + i * 0.0002, 6, 60000L + 10000L * i);
        RecordLayer layer = null;
        line = null;
        // If several RecordLayers are on the map, the last one in overlay order is the one
        // checked.
        for (BaseOverlay o : map.getOverlaysVector()) if (o instanceof RecordLayer) layer = (RecordLayer) o;
        for (GVectorObject m : layer.getMarkers()) if (m instanceof GLine) line = (GLine) m;
        int points = line.getCoordinates().size();
        assertTrue(points >= 3);
        // After remove, the fix at 45.0110 must not add to the line, so its size stays as counted
        // before.
        layer.remove();
        fix(45.0110, 6, 90000L);
        assertEquals(points, line.getCoordinates().size());
        controller.destroy();
        server.stop();
    }
}
