/*
 * Checks that a location pushed through Robolectric's shadow LocationManager reaches a registered
 * GLVLocationManagerListener and the manager's getters, and that stop() drops the current location
 * while keeping the last one. The manager comes from LocationManagerFactory, and the listener
 * fills the shared heard list, which the assertions read.
 */
package com.fenvelin.libs.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belveria.location.LocationManagerFactory;
import com.fenvelin.libs.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GLVLocationManagerTest {

    @Test
    public void aFixReachesListenersAndTheLastFixOutlivesStop() {
        GLVLocationManager manager = LocationManagerFactory.getLocationManager();
        final List<Location> heard = new ArrayList<>();
        manager.addListener(new GLVLocationManagerListener() {
            @Override public void onLocationUpdate(Location location) { heard.add(location); }
            @Override public void onProviderDisabled(String provider, Object extras) { }
        });
        // isStarted is asserted only after a listener has been added, and before any location
        // exists, so no location is valid yet.
        assertTrue(manager.isStarted());
        assertFalse(manager.isLocationValid());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(6.5);
        fix.setAccuracy(120);
        fix.setSpeed(2);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs any callback queued on it, so the listener has been told
        // before heard is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals(45.5, manager.getLatitude(), 1e-9);
        // The speed is set in m/s: 2 m/s × 3.6 = 7.2 km/h.
        assertEquals(7.2, manager.getSpeedKmh(), 1e-6);
        assertEquals(120, manager.getLocation().getAccuracyH());
        assertFalse(manager.isLastAccurateLocationValid()); // 120 m is no accurate fix

        // After stop the current location is null and invalid, but the last one is kept: its
        // longitude is still 6.5.
        manager.stop();
        assertFalse(manager.isLocationValid());
        assertNull(manager.getLocation());
        assertTrue(manager.isLastLocationValid());
        assertEquals(6.5, manager.getLastLongitude(), 1e-9);
    }
}
