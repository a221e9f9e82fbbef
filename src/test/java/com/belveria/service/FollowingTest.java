package com.belveria.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.belveria.location.NavigationInfo;
import com.belveria.location.TrailFollowingChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.belveria.service.RecordingTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowingTest {

    @Test
    public void leavingTheTrailRaisesTheAlarmAndTheArrowPointsAlongIt() {
        Application app = RuntimeEnvironment.getApplication();
        // A trail 1 km due north.
        Intent start = new Intent(app, GPSTrackerService.class).setData(Uri.parse("belveria://tracker/start"))
                .putExtra(GPSTrackerService.EXTRA_LATITUDES, new double[]{45, 45.009})
                .putExtra(GPSTrackerService.EXTRA_LONGITUDES, new double[]{6, 6});
        ServiceController<GPSTrackerService> controller = Robolectric.buildService(GPSTrackerService.class, start).create().startCommand(0, 1);
        GPSTrackerService service = controller.get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        long t = 0;
        for (int i = 0; i <= 8; i++) fix(45 + i * 0.0003, 6, t += 10000);
        TrailFollowingChecker checker = service.getTrailFollowingChecker();
        assertEquals(NavigationInfo.STATE_ON_TRAIL, service.getProjectionManager().getNavigationInfo().getStateInfo());
        assertEquals(0, checker.getRoadbook().getOldCalculatedAngle(), 1);
        assertEquals(0, checker.getRoadbookAngle() % 360, 1);
        assertNotNull(shadowOf(nm).getNotification(5500).getLargeIcon());

        // Then east, away from it: the third fix off the trail raises the first alarm.
        for (int i = 1; i <= 2; i++) fix(45.0024, 6 + i * 0.001, t += 10000);
        assertEquals(TrailFollowingChecker.ALARM_NONE, service.getLastAlarm());
        assertNull(shadowOf(nm).getNotification(5501));
        fix(45.0024, 6.003, t += 10000);
        assertEquals(TrailFollowingChecker.ALARM_FIRST_OCCURENCE, service.getLastAlarm());
        assertNotNull(shadowOf(nm).getNotification(5501));
        assertEquals(NavigationInfo.STATE_WAS_ON_TRAIL, service.getProjectionManager().getNavigationInfo().getStateInfo());

        // The trail still runs north, and the walker heads east: the arrow points left.
        assertEquals(0, checker.getRoadbook().getOldCalculatedAngle(), 1);
        assertEquals(270, checker.getRoadbookAngle(), 5);
        controller.destroy();
    }
}
