/*
 * Opens a trail's details screen under Robolectric and inspects the vector objects that the trail
 * layer places on its map. The open helper builds the activity with a bare trail, reaches the map
 * controller through the details map fragment, and polls until the line and the first arrows
 * appear. objects() also records the TrailLayer it finds in the layer field, which the tests then
 * call directly. Markers are told apart by z-index: 500 for flags, 499 for places, 450 for photos
 * and 271 for arrows.
 */
package com.belveria.ui.screens;

import android.content.Intent;
import android.os.Looper;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.maps.layers.TrailLayer;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.Location;
import com.fenvelin.libs.maps.cache.TileCacheDatabase;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.util.android.GeoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrailMapTest {

    private StubServer server;
    private GoogleControllerImpl map;
    private TrailLayer layer;

    @Before
    public void setUp() throws Exception {
        // A new server and an emptied tile cache for each test keep one test's tiles and data from
        // reaching the next.
        server = StubServer.start(0);
        TileCacheDatabase.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the seed trail 100 as a list hands it (no details) and waits for its arrows. */
    private void open() throws Exception {
        Trail trail = new Trail();
        trail.setID(100);
        trail.setName("Ourthe loop");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogObjectDetailsActivity.class)
                .putExtra(CatalogObjectDetailsActivity.EXTRA_TRAIL, trail);
        CatalogObjectDetailsActivity activity = Robolectric.buildActivity(CatalogObjectDetailsActivity.class, intent).setup().get();
        map = (GoogleControllerImpl) ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_map)).getFenvelinMap();
        // The line is awaited before any time is advanced; arrows are awaited only after the
        // looper has run 1.6 s of posted work.
        Waits.until("the trail's line", () -> line() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the map's first camera event
        Waits.until("arrows", () -> !arrows().isEmpty());
    }

    private List<GVectorObject> objects() {
        // Keeps the last TrailLayer among the overlays in the layer field; it is never set back to
        // null, so a layer found once stays in use even if a later scan finds none.
        for (BaseOverlay o : map.getOverlaysVector()) if (o instanceof TrailLayer) layer = (TrailLayer) o;
        // Returns a copy of the layer's markers, so later changes to the layer do not alter the
        // list being iterated, and an empty list while no layer has been found.
        return layer == null ? new ArrayList<GVectorObject>() : new ArrayList<>(layer.getMarkers());
    }

    private GLine line() {
        for (GVectorObject o : objects()) if (o instanceof GLine) return (GLine) o;
        return null;
    }

    private List<GMarker> markers(int zIndex) {
        List<GMarker> found = new ArrayList<>();
        for (GVectorObject o : objects()) if (o instanceof GMarker && o.getZIndex() == zIndex) found.add((GMarker) o);
        return found;
    }

    private List<GMarker> arrows() {
        return markers(271);
    }

    @Test
    public void openingATrailDrawsItsLineFlagsPlaceAndArrows() throws Exception {
        open();
        // Arrows of a computation still being posted when the next starts are not kept with its own.
        layer.computeTrailFeatures();
        Thread.sleep(300);
        layer.computeTrailFeatures();
        Thread.sleep(300);
        // Each 300 ms sleep gives a computation time to run; idle then executes what was posted to
        // the main looper before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        GLine line = line();
        assertEquals(13, line.getCoordinates().size());
        assertNotNull(line.getNative());

        List<GMarker> flags = markers(500);
        assertEquals(2, flags.size());
        // Both flags sit at 50.32, 5.68, so this trail's start and end coincide.
        for (GMarker flag : flags) {
            assertEquals(50.32, flag.getPosition().getLatitude(), 1e-6);
            assertEquals(5.68, flag.getPosition().getLongitude(), 1e-6);
            assertNotNull(flag.getNative());
        }

        List<GMarker> places = markers(499);
        assertEquals(1, places.size());
        assertEquals(200, ((Place) places.get(0).getAttribute("node")).getID());
        List<GMarker> photos = markers(450);
        assertEquals(1, photos.size());
        assertEquals(50.33775, photos.get(0).getPosition().getLatitude(), 1e-6);

        // One arrow each 2 x 100 m x 2^(17 - zoom) along the line.
        double spacing = (int) (Math.pow(2, 17 - map.getZoom()) * 100) * 2;
        // Worked example of the spacing above: at zoom 14, (int)(2^3 × 100) × 2 = 1600 m; the
        // (int) cast truncates the product when the zoom is fractional.
        List<GMarker> arrows = arrows();
        for (int i = 0; i < arrows.size(); i++) {
            float mileage = (Float) arrows.get(i).getAttribute("mileage");
            // Arrow i sits at (i + 1) spacings, so the first is one spacing from the start and
            // none is at 0; the tolerance is 1 m.
            assertEquals((i + 1) * spacing, mileage, 1);
            assertNotNull(arrows.get(i).getNative());
        }
        double length = 0;
        for (int i = 1; i < line.getCoordinates().size(); i++) {
            GLatLng a = line.getCoordinates().get(i - 1), b = line.getCoordinates().get(i);
            length += GeoUtils.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        }
        // The count is the summed segment length divided by the spacing, rounded down: for example
        // 5000 m at a 1600 m spacing gives 3 arrows.
        assertEquals((int) (length / spacing), arrows.size());
    }

    @Test
    public void theCameraRedrawsTheArrows() throws Exception {
        open();
        // Closer in, closer arrows, still at whole spacings from the start; only the visible ones
        // (here the one at 1600 m, of 7).
        map.goTo(new GLatLng(50.33537, 5.6939), 14);
        Waits.until("closer arrows", () -> !arrows().isEmpty() && Math.abs((Float) arrows().get(0).getAttribute("mileage") - 1600) < 1);
        for (GMarker arrow : arrows()) {
            double spacings = (Float) arrow.getAttribute("mileage") / 1600.0;
            // Each mileage must be a whole multiple of 1600 m, to within 0.001 of a spacing.
            assertEquals(Math.round(spacings), spacings, 0.001);
            GLatLng p = arrow.getPosition();
            assertTrue(map.getBBOX().contains(new Location(p.getLatitude(), p.getLongitude())));
        }
        // A turn of the map draws them again; below zoom 10 there are none.
        GMarker before = arrows().get(0);
        map.setOrientation(30);
        // Compared by identity: the wait ends only when the first arrow is a different object from
        // the one held before the turn.
        Waits.until("new arrows", () -> !arrows().isEmpty() && arrows().get(0) != before);
        map.setZoom(9.0);
        Waits.until("no arrows", () -> arrows().isEmpty());
    }

    @Test
    public void aTrailTakenOffCanBeShownAgain() throws Exception {
        open();
        Trail trail = layer.getTrail();
        layer.setTrail(null);
        assertNull(layer.getTrail());
        // Removing the trail leaves the layer with no objects at all, line and markers alike.
        assertTrue(objects().isEmpty());

        layer.setTrail(trail);
        assertNotNull(line());
        // No wait is needed here: the line and both flags are present as soon as setTrail returns.
        assertEquals(2, markers(500).size());

        // Hidden, its photo too; shown again, its places and photo keep the markers' preference.
        layer.hideTrail();
        assertFalse(markers(450).get(0).isVisible());
        layer.setMarkersHidden(true);
        layer.showTrail();
        // The place marker stays hidden after showTrail because setMarkersHidden(true) was called
        // first.
        assertFalse(markers(499).get(0).isVisible());

        // A trail without a trace draws no arrows (along the previous line).
        layer.setTrail(new Trail());
        layer.computeTrailFeatures();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(arrows().isEmpty());
    }
}
