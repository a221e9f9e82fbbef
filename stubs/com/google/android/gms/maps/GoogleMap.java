/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): a plain
 * renderer stand-in. It keeps the camera, the map objects and the listeners as plain state,
 * projects with Web Mercator onto its view, and asks its tile overlays for the visible tiles when
 * the camera or the view changes. Camera events are posted to the main thread, as the real map
 * does. It draws nothing.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps camera, objects and listeners as plain fields and draws nothing; unlike Google Maps, it
 * never fires the click, drag, info-window or my-location listeners, and the ignored toggles and
 * the map type change nothing on screen.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed limits for every place and map type, unlike Google Maps, whose maximum zoom depends on
     * location and map type.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> objects = new CopyOnWriteArrayList<>();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;

    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;

    GoogleMap(View view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> requestTiles());
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight(), padding);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        main.post(() -> {
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
            requestTiles();
        });
    }

    /** The stand-in does not animate: the camera goes to the end position at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // durationMs is ignored and onCancel is never called, because a later move cannot
        // interrupt a jump that has already finished.
        if (callback != null) main.post(callback::onFinish);
    }

    /**
     * Does nothing here because no animation ever runs; in Google Maps it stops a running camera
     * animation.
     */
    public void stopAnimation() {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    // ---- map type and objects

    public void setMapType(int type) {
        // Only stored here, whereas Google Maps redraws with the chosen base map.
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    private String nextId(String prefix) {
        return prefix + (nextId++);
    }

    private <T> T add(T object) {
        objects.add(object);
        return object;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        main.post(this::requestTiles);
        return add(new TileOverlay(nextId("t"), options, objects));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(nextId("pl"), options, objects));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(nextId("pg"), options, objects));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(nextId("ci"), options, objects));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(nextId("go"), options, objects));
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(nextId("m"), options, objects));
    }

    /** Asks each tile overlay for the tiles of the visible area, at the nearest whole zoom. */
    private void requestTiles() {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        int z = Math.round(camera.zoom);
        double scale = Math.pow(2, z) / Projection.TILE_SIZE;
        Projection projection = getProjection();
        LatLng northWest = projection.fromScreenLocation(new android.graphics.Point(0, 0));
        LatLng southEast = projection.fromScreenLocation(new android.graphics.Point(getWidth(), getHeight()));
        int last = (1 << z) - 1;
        int xmin = clamp((int) Math.floor(Projection.worldX(northWest.longitude) * scale), last);
        int xmax = clamp((int) Math.floor(Projection.worldX(southEast.longitude) * scale), last);
        int ymin = clamp((int) Math.floor(Projection.worldY(northWest.latitude) * scale), last);
        int ymax = clamp((int) Math.floor(Projection.worldY(southEast.latitude) * scale), last);
        for (Object object : objects) {
            if (object instanceof TileOverlay) ((TileOverlay) object).requestTiles(z, xmin, xmax, ymin, ymax);
        }
    }

    private static int clamp(int value, int last) {
        return Math.max(0, Math.min(last, value));
    }

    // ---- settings and listeners

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored, so there is no permission check and no location layer; Google Maps throws
     * SecurityException without location permission and otherwise shows the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) { }
    public void setLocationSource(LocationSource source) { locationSource = source; }
    /**
     * Ignored here, whereas Google Maps shows or hides 3D buildings and indoor maps.
     */
    public void setBuildingsEnabled(boolean enabled) { }
    public void setIndoorEnabled(boolean enabled) { }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { onCameraChangeListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { onCameraMoveListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { onMapClickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { onMapLongClickListener = l; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDragListener = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { onMyLocationChangeListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
    public void setOnPolylineClickListener(OnPolylineClickListener l) { onPolylineClickListener = l; }
    public void setOnPolygonClickListener(OnPolygonClickListener l) { onPolygonClickListener = l; }

    /** The stand-in has nothing to load: the callback comes once the current work is done. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) main.post(callback::onMapLoaded);
    }

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface InfoWindowAdapter {
        android.view.View getInfoWindow(Marker marker);
        android.view.View getInfoContents(Marker marker);
    }
}
