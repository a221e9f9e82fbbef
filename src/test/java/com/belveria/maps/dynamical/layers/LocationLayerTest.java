/*
 * Checks the map's position layer under Robolectric. startMap starts MainActivity, waits for its
 * map to be ready, and pulls the LocationLayer's GMarker cursor and GCircle accuracy circle out of
 * the map overlays. Tests then feed GPS fixes through the shadow LocationManager and check the
 * cursor position and the circle's visibility and radius. A last-known fix set before startup must
 * show up with no live fix. A GoogleLocationSource must hand its locations to its listener on the
 * thread running the test. A StubServer is started before each test and stopped after it.
 */
package com.belveria.maps.dynamical.layers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.ui.screens.MainActivity;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GLocationSource;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.impl.google.GoogleLocationSource;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.markers.GCircle;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationLayerTest {
    private StubServer server;
    /**
     * Set by startMap from the LocationLayer's markers. It stays null if no LocationLayer is on
     * the map, and the assertions then fail with a NullPointerException.
     */
    private GMarker cursor;
    /**
     * Every object of the layer that is not a GMarker is cast to GCircle and stored here; if there
     * are several, the last one wins.
     */
    private GCircle circle;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a GPS fix stamped with the current wall-clock time and elapsed-realtime nanoseconds,
     * so it reads as fresh. For example, fix(45.5, 6.5, 25) is a fix with 25 m accuracy.
     */
    private static Location fix(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private static ShadowLocationManager gps() {
        // Robolectric's shadow of the application's LocationManager, looked up on each call; tests
        // inject live fixes and a last-known location through it.
        return shadowOf((LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Starts MainActivity and finds the position layer's cursor and accuracy circle on its map. */
    private void startMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GMap map = ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
        // The overlays are read only after the map reports ready, which Waits.until polls.
        Waits.until("map ready", map::isReady);
        for (BaseOverlay overlay : map.getOverlays()) {
            if (!(overlay instanceof LocationLayer)) continue;
            for (GVectorObject o : ((LocationLayer) overlay).getMarkers()) {
                // Anything that is not a GMarker is taken to be the accuracy circle; any other
                // vector type would throw ClassCastException here.
                if (o instanceof GMarker) cursor = (GMarker) o;
                else circle = (GCircle) o;
            }
        }
    }

    @Test
    public void aFixMovesTheCursor() throws Exception {
        startMap();
        // No fix has arrived yet, so the cursor starts hidden.
        assertFalse(cursor.isVisible());

        gps().simulateLocation(fix(45.5, 6.5, 25));
        // The simulated fix reaches the layer through the main looper, so the looper is idled
        // before the cursor is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cursor.isVisible());
        assertEquals(6.5, cursor.getPosition().getLongitude(), 1e-9);
        assertTrue(circle.isVisible());
        assertEquals(25, circle.getRadius(), 1e-3);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // fixes come at most once a second
        // The second fix moves north-east and reports only 4 m accuracy.
        gps().simulateLocation(fix(45.6, 6.7, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.6, cursor.getPosition().getLatitude(), 1e-9);
        assertFalse(circle.isVisible()); // 4 m needs no circle
    }

    @Test
    public void aLastKnownFixShowsItsOwnAccuracyCircle() throws Exception {
        // Set before startMap, so the layer can only learn this fix from the last known location
        // at startup, not from a live update.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(44.0, 5.0, 60));
        startMap();
        assertTrue(cursor.isVisible());
        assertTrue(circle.isVisible());
        assertEquals(44.0, circle.getPosition().getLatitude(), 1e-9);
        assertEquals(60, circle.getRadius(), 1e-3);
    }

    @Test
    public void theNativeMapGetsItsLocationsOnTheMainThread() throws Exception {
        // Built with a null first argument and a GLocationSource that always reports enabled and
        // always returns the same 5 m fix.
        GoogleLocationSource source = new GoogleLocationSource(null, new GLocationSource() {
            public boolean isEnabled() { return true; }
            public Location getLocation() { return fix(45.5, 6.5, 5); }
        });
        // A thread-safe list, because the listener may run on another thread; the test reads it
        // only after Waits.until sees an entry.
        java.util.List<Thread> threads = new java.util.concurrent.CopyOnWriteArrayList<>();
        source.activate(location -> threads.add(Thread.currentThread()));
        Waits.until("a location", () -> !threads.isEmpty());
        // The source is removed before the assertion; only the thread of the first delivery is
        // compared.
        source.remove();
        assertEquals(Thread.currentThread(), threads.get(0));
    }
}
