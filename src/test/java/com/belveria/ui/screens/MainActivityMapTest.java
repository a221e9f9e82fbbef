/*
 * Exercises the main screen's map against a stub server, with the tile cache reset before each
 * test. The tests cover the map type shown and the caching of visible tiles, fitting a box and
 * stepping the zoom, and restoring the camera on reopen. They also cover the replay of calls made
 * before the map is ready, the map fragment around its view, tile and vector layers attached
 * through the engine, the debug layer preference, and touch gestures reaching map listeners. mapOf
 * finds the map behind the main_map fragment, tileOf turns a coordinate into slippy-map tile
 * indices, and event builds multi-pointer motion events.
 */
package com.belveria.ui.screens;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.data.managers.MapTypesManager;
import com.belveria.maps.layers.DebugLayer;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.GTile;
import com.fenvelin.libs.maps.MapController;
import com.fenvelin.libs.maps.cache.TileCacheDatabase;
import com.fenvelin.libs.maps.cache.TileCacheManager;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.GoogleMapFragment;
import com.fenvelin.libs.maps.impl.google.ui.TouchableWrapperView;
import com.fenvelin.libs.maps.layers.GRasterOverlay;
import com.fenvelin.libs.maps.layers.TileLayer;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.markers.GoogleLine;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.fenvelin.libs.maps.maptypes.RasterMapType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMapTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        TileCacheDatabase.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static GMap mapOf(FragmentActivity activity) {
        return ((GMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
    }

    /**
     * Web Mercator tile indices: x = floor((lon + 180) / 360 × 2^z), y = floor((1 − ln(tan φ + sec
     * φ) / π) / 2 × 2^z). For example, longitude 6.5 and latitude 46 at zoom 3 give n = 8 and x =
     * floor(4.14) = 4. With tan + sec = 1.036 + 1.440 = 2.475, ln = 0.906, and y = floor(2.85) =
     * 2.
     */
    private static int[] tileOf(GLatLng p, int z) {
        double n = 1 << z;
        double lat = Math.toRadians(p.getLatitude());
        int x = (int) Math.floor((p.getLongitude() + 180) / 360 * n);
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        return new int[]{x, y};
    }

    @Test
    public void showsTheCurrentMapTypeAndCachesTheVisibleTiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GMap map = mapOf(activity);
        Waits.until("map ready", map::isReady);
        RasterMapType shown = (RasterMapType) map.getMapType();
        // The shown raster type's name must match the map type ID that the manager reports as
        // current.
        assertEquals(new MapTypesManager().getCurrentEntityMaptype().getMaptypeId(), shown.name());
        assertEquals(3, map.getZoom(), 0.01);

        BBOX box = map.getBBOX();
        // Checks the north-west and south-east corners of the visible box plus its centre, so
        // tiles at both edges of the view are cached, not just the middle.
        GLatLng[] corners = {new GLatLng(box.ymax, box.xmin), new GLatLng(box.ymin, box.xmax), map.getCenter()};
        for (GLatLng corner : corners) {
            int[] xy = tileOf(corner, 3);
            // The shown map type doubles as the tile provider, so the tile key matches the one the
            // map cached under.
            GTile tile = new GTile(xy[0], xy[1], 3, (com.fenvelin.libs.maps.libs.FenvelinTileProvider) shown);
            Waits.until("tile " + xy[0] + "," + xy[1] + " cached", () -> TileCacheManager.instance().getTile(tile).contents != null);
            assertEquals((byte) 0x89, TileCacheManager.instance().getTile(tile).contents[0]);
        }
    }

    @Test
    public void cameraBoundsAndZoomReopenedWhereLeft() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GMap map = mapOf(controller.get());
        Waits.until("map ready", map::isReady);

        // BBOX takes west, east, south and north in that order, as the containment check below
        // shows.
        map.goTo(new BBOX(6.0, 7.0, 45.5, 46.5), true, 0);
        BBOX shown = map.getBBOX();
        assertTrue(shown.xmin <= 6.0 && shown.xmax >= 7.0 && shown.ymin <= 45.5 && shown.ymax >= 46.5);
        double fitted = map.getZoom();
        // The fitted zoom is a whole level, and the centre is the box's midpoint longitude, 6.5.
        assertEquals(Math.floor(fitted), fitted, 0);
        assertEquals(6.5, map.getCenter().getLongitude(), 0.01);

        // A step of 1.7 moves the zoom by exactly one level here.
        map.zoomStep(1.7);
        assertEquals(fitted + 1, map.getZoom(), 0);
        map.zoomOut();
        // Raising the minimum above the current zoom pulls the camera up to it: fitted + 2.
        map.setMinZoomLevel(fitted + 2);
        assertEquals(fitted + 2, map.getZoom(), 0);

        // Taking the activity through pause, stop and destroy lets it keep the camera, so a new
        // MainActivity reopens at zoom fitted + 2 centred on 6.5, 46.0, the midpoint of the fitted
        // box.
        controller.pause().stop().destroy();
        GMap reopened = mapOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        Waits.until("map ready", reopened::isReady);
        assertEquals(fitted + 2, reopened.getZoom(), 0);
        assertEquals(6.5, reopened.getCenter().getLongitude(), 0.01);
        assertEquals(46.0, reopened.getCenter().getLatitude(), 0.01);
    }

    @Test
    public void callsMadeBeforeTheMapIsReadyAreReplayedWithTheirArguments() throws Exception {
        // Only create() runs, so the native map is not ready and every call below is made before
        // it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        GMap map = mapOf(controller.get());
        assertTrue(!map.isReady());
        map.goTo(new BBOX(6.0, 7.0, 45.5, 46.5), false, 0);
        GCameraPosition position = new GCameraPosition();
        position.zoom = 9;
        map.animate(position, 500L);
        map.setTilt(20);
        // before the native map too: a continuous move, an info window adapter, a native call
        map.animateContinuous(position);
        ((MapController) map).setInfoWindowAdapter(marker -> null);
        java.util.Set<String> asked = java.util.concurrent.ConcurrentHashMap.newKeySet();
        // The provider records each tile it is asked for and returns null either way. An entry in
        // the set proves that the deferred native call reached the real map.
        map.execNative("addTileOverlay", new TileOverlayOptions().tileProvider((x, y, z) -> asked.add(z + "/" + x + "/" + y) ? null : null));
        // Moving to resume and visible makes the map ready, and the queued calls run then.
        controller.start().resume().visible();
        Waits.until("map ready", map::isReady);
        Waits.until("the native call's tiles", () -> !asked.isEmpty());

        // The calls took effect in order with their arguments. The fit set the centre, the later
        // animation's zoom of 9 replaced the fitted zoom, and the tilt stayed at 20.
        assertEquals(9, map.getZoom(), 0);
        assertEquals(20, map.getTilt(), 0.01);
        assertEquals(6.5, map.getCenter().getLongitude(), 0.01);
        assertNotNull(map.getCameraPosition());
    }

    @Test
    public void theMapFragmentBeforeAndAfterItsView() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMapFragment fragment = (GoogleMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map);
        // A controller built with a null second argument on the live fragment is still not ready
        // after the looper idles.
        GMap withoutTouchView = new GoogleControllerImpl(fragment, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!withoutTouchView.isReady());
        fragment.applyLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        assertEquals(300, fragment.getLayoutParams().height);

        // A wrapper view inflated from an empty attribute set and added to the fragment's view
        // reports its map layout ready within 100 ms.
        TouchableWrapperView inflated = new TouchableWrapperView(activity, Robolectric.buildAttributeSet().build());
        ((ViewGroup) fragment.getView()).addView(inflated);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(inflated.isMapLayoutReady());
    }

    @Test
    public void layersOfBothFamiliesAttachThroughTheEngine() throws Exception {
        GMap map = mapOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        Waits.until("map ready", map::isReady);
        // Counts the overlays already on the map, so the checks that follow compare against this
        // baseline instead of a fixed number.
        int shown = map.getOverlays().length;
        java.util.Set<String> asked = java.util.concurrent.ConcurrentHashMap.newKeySet();
        TileLayer tiles = new TileLayer() {
            // Records each tile request and returns no data. The other methods neither store nor
            // find tiles, so every tile has to be asked for through tileLoad.
            public byte[] tileLoad(int x, int y, int z) { asked.add(z + "/" + x + "/" + y); return null; }
            public boolean tileSave(byte[] data, int x, int y, int z, boolean overwrite) { return false; }
            public byte[] tileOpen(int x, int y, int z) { return null; }
            public boolean tileExists(int x, int y, int z) { return false; }
            public String name() { return "test"; }
        };
        tiles.setAlpha(0.25f);
        tiles.setMap(map);
        Waits.until("tiles asked", () -> !asked.isEmpty());
        // An alpha of 0.25 is handed to the native overlay as a transparency of 1 − 0.25 = 0.75.
        assertEquals(0.75f, ((TileOverlay) ((GRasterOverlay) tiles.getNative()).getNative()).getTransparency(), 0.001);
        assertEquals(shown + 1, map.getOverlays().length);

        VectorLayer objects = new VectorLayer();
        GMarker marker = map.getMarkerFactory().newMarker();
        objects.addMarker(marker);
        map.addOverlay(objects);
        // The marker gets a native Google Marker once its layer is added to the map.
        assertTrue(marker.getNative() instanceof Marker);
        // Shapes set on their map again are listed once, so they leave it with the layer.
        GLine line = map.getMarkerFactory().newLine();
        GVectorObject[] shapes = {line, map.getMarkerFactory().newCircle(), map.getMarkerFactory().newMapDrawable()};
        for (GVectorObject shape : shapes) {
            objects.addMarker(shape);
            shape.setMap(map);
        }
        assertTrue(new HashSet<>(Arrays.asList(shapes)).contains(line)); // a line without marker hashes
        line.setZIndex(300);
        // The line's outline polyline sits one below the line's own z-index: 300 gives 299.
        assertEquals(299, ((Polyline) ((GoogleLine) line).getOutlineNative()).getZIndex(), 0);
        tiles.setMap(null);
        objects.remove();
        // Removing both layers brings the overlay count back to the baseline, clears the marker's
        // native object and drops every shape from the controller's marker list.
        assertEquals(shown, map.getOverlays().length);
        assertEquals(null, marker.getNative());
        for (GVectorObject shape : shapes) assertFalse(((GoogleControllerImpl) map).getMarkers().contains(shape));
    }

    @Test
    public void theTilesDebugPreferenceShowsTheDebugLayer() throws Exception {
        // Set before the activity starts, since the debug layer is checked as soon as the map is
        // ready.
        App.getPreferences().putBoolean("app.debug.displayTilesInformation", true);
        GMap map = mapOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        Waits.until("map ready", map::isReady);
        assertTrue(java.util.Arrays.stream(map.getOverlays()).anyMatch(overlay -> overlay instanceof DebugLayer));
    }

    /**
     * Pointer i gets ID i and sits 100 px right of the previous one at y = 100. For example, 2
     * pointers from x = 100 give (100, 100) and (200, 100). The event time is now, and the down
     * time is shared so that the events form one gesture.
     */
    private static MotionEvent event(long down, int action, int pointers, float x) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 100 * i;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tapsAndDragsOnTheMapReachItsListeners() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GMap map = mapOf(activity);
        Waits.until("map ready", map::isReady);
        java.util.List<String> calls = new java.util.ArrayList<>();
        GMapListener listener = (GMapListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GMapListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        map.addListener(listener);
        ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.main_map).getView();
        // The last child of the fragment's root view is taken as the view that receives touches.
        View touch = root.getChildAt(root.getChildCount() - 1);

        // Two quick taps on the same point make a double tap, reported as a zoom-in.
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 100));
            touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, 100));
        }
        assertTrue(calls.contains("onMapZoomed"));
        long down = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 100));
        // The pointer index 1 is shifted into the action's index bits, so a second finger goes
        // down and then up without moving. This two-finger tap is reported as a zoom-out and does
        // not start an interaction.
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, 100));
        assertTrue(calls.contains("onMapDezoomed"));
        assertTrue(!calls.contains("onUserStartInteractionOnMap"));

        down = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 100));
        // Idling for 300 ms also advances the clock that event() reads, so the move comes 300 ms
        // after the press and moves 100 px: a drag, not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 1, 200));
        touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, 200));
        // The drag adds no zoom, so the count stays at the one from the double tap.
        assertEquals(1, java.util.Collections.frequency(calls, "onMapZoomed"));
        assertTrue(calls.containsAll(java.util.Arrays.asList("onUserStartInteractionOnMap", "onUserInteractionOnMap", "onUserEndInteractionOnMap", "onMapTouched")));

        // a drag that the system cancels ends like a released one
        calls.clear();
        // The same drag is ended once by the system's cancel and once by a release, and each run
        // must report one start and one end.
        for (int end : new int[]{MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP}) {
            down = SystemClock.uptimeMillis();
            touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 100));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            touch.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 1, 200));
            touch.dispatchTouchEvent(event(down, end, 1, 200));
        }
        assertEquals(2, java.util.Collections.frequency(calls, "onUserStartInteractionOnMap"));
        assertEquals(2, java.util.Collections.frequency(calls, "onUserEndInteractionOnMap"));
    }
}
