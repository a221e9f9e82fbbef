/*
 * Checks that ToponymLocalizer names a place more finely as the zoom grows: for a point near
 * Annecy, zoom 4 gives "fr", zoom 9 "Haute-Savoie" and zoom 15 "Annecy". The constructor's number
 * caps how fine the name can get, so 2 stops at the region even at zoom 15. A point in mid-ocean
 * gets no name at all.
 */
package com.belveria.data.api;

import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ToponymLocalizerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub server take any free port.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a new one.
        server.stop();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void namesTheWiderPlaceTheWiderTheView() {
        ToponymLocalizer localizer = new ToponymLocalizer(4);
        Location nearAnnecy = at(45.91, 6.12);
        assertEquals("fr", localizer.findLocation(nearAnnecy, 4).getName());
        assertEquals("Haute-Savoie", localizer.findLocation(nearAnnecy, 9).getName());
        assertEquals("Annecy", localizer.findLocation(nearAnnecy, 15).getName());
        assertEquals("Annecy", new ToponymLocalizer(3).findLocation(nearAnnecy, 15).getName());
        assertEquals("Haute-Savoie", new ToponymLocalizer(2).findLocation(nearAnnecy, 15).getName());
        assertNull("mid-ocean", localizer.findLocation(at(40, -30), 10));
    }
}
