package com.belveria.maps.layers;

import android.content.Intent;
import android.os.Looper;

import com.belveria.R;
import com.belveria.data.Trail;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrailLayerTest {

    /** Runs the main looper (its clock too: the map's camera events and arrows come late). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static TrailLayer layerOf(CatalogObjectDetailsActivity activity) {
        GMap map = ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_map)).getFenvelinMap();
        for (BaseOverlay overlay : map.getOverlays()) if (overlay instanceof TrailLayer) return (TrailLayer) overlay;
        return null;
    }

    @Test
    public void openingATrailShowsItsLineFlagsAndArrows() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Trail trail = new Trail();
            trail.setID(100); // the seed's Ourthe loop, its line of 13 points comes with the details
            CatalogObjectDetailsActivity activity = Robolectric.buildActivity(CatalogObjectDetailsActivity.class,
                    new Intent().putExtra(CatalogObjectDetailsActivity.EXTRA_TRAIL, trail)).setup().get();
            until(() -> layerOf(activity) != null && layerOf(activity).getTrail() != null && layerOf(activity).getTrail().getDetails() != null);
            TrailLayer layer = layerOf(activity);
            until(() -> { for (GVectorObject o : layer.getMarkers()) if (o.getAttribute("mileage") != null) return true; return false; });

            GLine line = null;
            List<GLatLng> flags = new ArrayList<>();
            for (GVectorObject o : layer.getMarkers()) {
                if (o instanceof GLine) line = (GLine) o;
                else if (o.getZIndex() == 500) flags.add(((GMarker) o).getPosition());
            }
            assertEquals(13, line.getPath().getCoordinates().size());
            assertEquals(50.32, line.getPath().getCoordinates().get(0).getLatitude(), 1e-9);
            assertEquals(5.694, line.getPath().getCoordinates().get(1).getLongitude(), 1e-9);
            assertEquals(2, flags.size());
            assertEquals(5.68, flags.get(0).getLongitude(), 1e-9);

            layer.setTrail(null);
            assertNull(layer.getTrail());
            assertTrue(layer.getMarkers().isEmpty());
        } finally {
            server.stop();
        }
    }
}
