/*
 * End-to-end test of the trail cluster layer on the main map. A simulated GPS fix loads the
 * nearest trails from the stub server, and the test checks how they group by zoom, how
 * cleanIfNotOfType keeps or clears them, and that lists replaced in quick succession end up with
 * their own icons. A separate test checks the pin icon URL, which ends with the owner label's
 * colour.
 */
package com.belveria.maps.dynamical.layers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.data.Category;
import com.belveria.data.Place;
import com.belveria.data.STCatalogObject;
import com.belveria.data.STCatalogObjectOwner;
import com.belveria.data.Trail;
import com.belveria.data.User;
import com.belveria.ui.screens.MainActivity;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.cluster.LocationCentroid;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.impl.google.markers.GoogleMarker;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClusterLayerV2Test {

    /**
     * Each marker's "node" attribute is either a single catalog object or a LocationCentroid
     * grouping several.
     */
    private static List<Object> nodes(ClusterLayerV2 layer) {
        List<Object> nodes = new ArrayList<>();
        for (GVectorObject o : layer.getMarkers()) nodes.add(((GMarker) o).getAttribute("node"));
        return nodes;
    }

    /** Trails 0.01 degree apart whose category icons are at these URLs (their ids). */
    private static List<STCatalogObject> trails(String... icons) {
        List<STCatalogObject> trails = new ArrayList<>();
        for (String icon : icons) {
            Trail trail = new Trail();
            // The id comes from the icon URL, so each trail in a call is distinct as long as the
            // URLs differ.
            trail.setID(icon.hashCode());
            trail.setAuthor(new User());
            trail.setCategories(new ArrayList<>(Arrays.asList(new Category(1, "hike", icon, 0))));
            Location at = new Location("test");
            // The latitude grows by 0.01 per trail already in the list: 50.3, 50.31 and so on, all
            // at longitude 5.7.
            at.setLatitude(50.3 + trails.size() * 0.01);
            at.setLongitude(5.7);
            trail.setLocation(at);
            trails.add(trail);
        }
        return trails;
    }

    /** Runs the main looper and its clock (Picasso's delays) until the layer shows these objects. */
    private static void showsAll(ClusterLayerV2 layer, List<STCatalogObject> objects) throws InterruptedException {
        // Up to 150 rounds, each advancing the looper clock by 250 ms and sleeping 50 ms of real
        // time, so background loads can finish.
        for (int i = 0; i < 150 && !nodes(layer).containsAll(objects); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertTrue(nodes(layer).containsAll(objects));
    }

    @Test
    public void aTrailPinTakesItsOwnerLabelColourWithOrWithoutCategory() {
        Trail trail = new Trail();
        User guidePlus = new User();
        guidePlus.setLabel(STCatalogObjectOwner.LABEL_GUIDE_PLUS);
        trail.setAuthor(guidePlus);
        // getColor returns an int, so the suffix is "#" followed by that int in decimal.
        String tint = "#" + App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelGuidePlus);
        // With no category there is no icon, yet the URL still ends with the label tint.
        assertTrue(ClusterLayerV2.getIconUrlForCatalogObject(trail).endsWith(tint));
        trail.setCategories(new ArrayList<>(Arrays.asList(new Category(1, "hike", "http://icons/hike.png", 0))));
        assertEquals("http://icons/hike.png" + tint, ClusterLayerV2.getIconUrlForCatalogObject(trail));
    }

    @Test
    public void theListsTrailsClusterByZoomOnTheMap() throws Exception {
        // Stopped in the finally block, so a failed assertion does not leave the port open.
        StubServer server = StubServer.start(0);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            GMap map = ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
            // Overlays are read only after the map reports ready.
            Waits.until("map ready", map::isReady);
            ClusterLayerV2 layer = null;
            // Keeps the last ClusterLayerV2 among the overlays. If there is none, layer stays null
            // and the later calls fail.
            for (BaseOverlay overlay : map.getOverlays()) if (overlay instanceof ClusterLayerV2) layer = (ClusterLayerV2) overlay;
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(50.3);
            here.setLongitude(5.7);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            // A fresh, accurate fix at 50.3, 5.7 is what starts the search for nearby trails.
            shadowOf((LocationManager) App.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            final ClusterLayerV2 markers = layer;
            for (int i = 0; i < 150 && markers.getMarkers().isEmpty(); i++) { // the nearest trails, then their pins (Picasso delivers in batches after 200 ms)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
            }

            map.setZoom(3); // the seed's trails are all within 64 px
            shadowOf(Looper.getMainLooper()).idle();
            // At zoom 3 everything falls into one marker whose centroid holds more than one trail,
            // and those are Trail objects.
            assertEquals(1, layer.getMarkers().size());
            int trails = ((LocationCentroid) nodes(layer).get(0)).getElements().size();
            assertTrue(trails > 1);
            assertTrue(((LocationCentroid) nodes(layer).get(0)).getElements().get(0) instanceof Trail);

            map.setZoom(17); // each on its own
            shadowOf(Looper.getMainLooper()).idle();
            // At zoom 17 every trail counted in the centroid gets its own marker.
            assertEquals(trails, layer.getMarkers().size());

            // cleanIfNotOfType clears the layer only when its content is not of the given type.
            layer.cleanIfNotOfType(Trail.class);
            assertEquals(trails, layer.getMarkers().size()); // trails stay for trails
            layer.cleanIfNotOfType(Place.class);
            assertEquals(0, layer.getMarkers().size());

            // A list replaced while its icons load (failing at once here, the next list's after
            // retries) leaves them out of the next one, which waits for its own icons.
            layer.clusterize(trails("android.resource://com.fenvelin/drawable/none_a", "android.resource://com.fenvelin/drawable/none_b"));
            List<STCatalogObject> shown = trails("http://127.0.0.1:1/c.png", "http://127.0.0.1:1/d.png");
            layer.clusterize(shown);
            showsAll(layer, shown);
            // mIcon is private, so reflection is used to check that every shown pin has its icon
            // set.
            Field icon = GoogleMarker.class.getDeclaredField("mIcon");
            icon.setAccessible(true);
            for (GVectorObject pin : layer.getMarkers()) assertNotNull(icon.get(pin));

            // Pending loads are kept from the collector (Picasso holds its targets weakly).
            List<STCatalogObject> next = trails("android.resource://com.fenvelin/drawable/none_e", "android.resource://com.fenvelin/drawable/none_f");
            layer.clusterize(next);
            // Asks for a collection while loads for the next list are pending, so loads held only
            // weakly could be lost before showsAll checks for them.
            System.gc();
            showsAll(layer, next);
        } finally {
            server.stop();
        }
    }
}
