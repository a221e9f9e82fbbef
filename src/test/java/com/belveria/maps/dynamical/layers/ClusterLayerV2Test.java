package com.belveria.maps.dynamical.layers;

import android.location.Location;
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
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClusterLayerV2Test {

    private static Place place(double lat, double lon) {
        Place place = new Place();
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        place.setLocation(l);
        return place;
    }

    private static List<Object> nodes(ClusterLayerV2 layer) {
        List<Object> nodes = new ArrayList<>();
        for (GVectorObject o : layer.getMarkers()) nodes.add(((GMarker) o).getAttribute("node"));
        return nodes;
    }

    @Test
    public void aTrailPinTakesItsOwnerLabelColourWithOrWithoutCategory() {
        Trail trail = new Trail();
        User guidePlus = new User();
        guidePlus.setLabel(STCatalogObjectOwner.LABEL_GUIDE_PLUS);
        trail.setAuthor(guidePlus);
        String tint = "#" + App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelGuidePlus);
        assertTrue(ClusterLayerV2.getIconUrlForCatalogObject(trail).endsWith(tint));
        trail.setCategories(new ArrayList<>(Arrays.asList(new Category(1, "hike", "http://icons/hike.png", 0))));
        assertEquals("http://icons/hike.png" + tint, ClusterLayerV2.getIconUrlForCatalogObject(trail));
    }

    @Test
    public void catalogObjectsClusterByZoom() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            GMap map = ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
            Waits.until("map ready", map::isReady);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // camera events reach listeners
            ClusterLayerV2 layer = new ClusterLayerV2();
            map.addOverlay(layer);
            Place a = place(45.5, 6.5), b = place(45.501, 6.5), far = place(45.9, 6.9);
            layer.clusterize(new ArrayList<STCatalogObject>(Arrays.asList(a, b, far)));
            for (int i = 0; i < 100 && layer.getMarkers().isEmpty(); i++) { // Picasso delivers in batches after 200 ms
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
            }

            map.setZoom(3); // 50 km is 3 px: one cluster of three
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, layer.getMarkers().size());
            assertEquals(3, ((LocationCentroid) nodes(layer).get(0)).getElements().size());

            map.setZoom(10); // 110 m is 0.2 px, 50 km 330 px
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, layer.getMarkers().size());
            assertTrue(nodes(layer).contains(far));

            map.setZoom(17); // 110 m is 200 px: each on its own
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(nodes(layer).containsAll(Arrays.asList(a, b, far)));

            layer.cleanIfNotOfType(Place.class);
            assertEquals(3, layer.getMarkers().size()); // places stay for places
            layer.cleanIfNotOfType(Trail.class);
            assertEquals(0, layer.getMarkers().size());
        } finally {
            server.stop();
        }
    }
}
