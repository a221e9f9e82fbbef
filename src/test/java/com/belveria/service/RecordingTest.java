package com.belveria.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.data.Record;
import com.belveria.data.db.RecordDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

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

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void fixesAreRecordedIntoASavedRecordWithItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, GPSRecorderService.class).setData(Uri.parse("belveria://recorder/start"));
        ServiceController<GPSRecorderService> controller = Robolectric.buildService(GPSRecorderService.class, start).create().startCommand(0, 1);
        GPSRecorderService service = controller.get();

        // Four steps of 22 m, 10 s apart; the fix 3 m further is jitter and is not stored.
        for (int i = 0; i < 5; i++) fix(45 + i * 0.0002, 6, 10000L * i);
        fix(45.00083, 6, 50000L);

        Record record = service.getRecord();
        assertEquals(Record.STATE_IN_PROGRESS, record.getState());
        assertEquals(4 * 22.24, record.getDistance(), 0.1);
        assertEquals(40000, record.getDuration());
        Record saved = RecordDatabase.loadRecord(record.getId());
        assertEquals(record.getDistance(), saved.getDistance(), 0.001);
        assertEquals(5, saved.getDatabase().getLocationPath().getCountOfPoints());

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5400);
        View views = n.bigContentView.apply(app, null);
        assertTrue(text(views, R.id.txtRecord).endsWith("in progress"));
        assertEquals("Distance", text(views, R.id.txtMeasureName1));
        assertEquals("89 m", text(views, R.id.txtMeasureValue1));
        assertEquals("0:00:40 ", text(views, R.id.txtMeasureValue2));
        controller.destroy();
    }
}
