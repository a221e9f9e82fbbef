/*
 * Draws a recorded trail on a GMap as one line with direction arrows and photo pins, and keeps it
 * current while recording. setRecord builds the line from the record's stored location path, then
 * subscribes to the location manager and to GPSRecorderService events. Live fixes are cached in a
 * SmallMovementDetector and appended to the stored path on each redraw; a record-updated event
 * flushes that cache and redraws. Camera changes trigger arrow recomputation on a Timer thread,
 * which posts marker creation back to the main looper. Most methods that touch the arrow and media
 * collections are synchronized on the layer.
 */
package com.belveria.maps.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.geo.GLVLocationManagerListener;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLatLngPath;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.LocationPath;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerType;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.recorder.GPSLocation;
import com.fenvelin.libs.recorder.RecorderMedia;
import com.fenvelin.libs.recorder.SmallMovementDetector;
import com.fenvelin.libs.service.BaseService;
import com.fenvelin.libs.service.ServiceEventListener;
import com.fenvelin.libs.service.ServiceRunner;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.R;
import com.belveria.data.GoogleTrace;
import com.belveria.data.Record;
import com.belveria.location.LocationManagerFactory;
import com.belveria.maps.layers.drawing.PinDrawer;
import com.belveria.maps.layers.drawing.TrailStyle;
import com.belveria.maps.layers.store.DisplayableBitmapStore;
import com.belveria.service.GPSRecorderService;
import com.belveria.utils.ComplexDrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RecordLayer extends VectorLayer implements GMapListener, ServiceEventListener,
        GLVLocationManagerListener {

    private Record mRecord = null;
    private Vector<GMarker> mPOIS = null;
    /**
     * Media pins keyed by media item; refreshMedias rebuilds it wholesale, so it never keeps pins
     * from an earlier build.
     */
    private HashMap<RecorderMedia, GMarker> mMedias = new HashMap<>();
    /**
     * Arrow markers of the current pass, or null when none have been computed or they were
     * cleared; createArrow posts add to it on the main looper only while this exact list is still
     * current.
     */
    private Vector<GMarker> mArrows = null;

    /**
     * Each computeArrows call replaces this with a fresh Timer; cancelling the old one drops a
     * pass it has not started yet.
     */
    private Timer mArrowsTimer = null;

    private Thread mComputeThread;
    /**
     * Spacing used by the latest arrow pass; calculateTruePoint reads it, so computeArrowsAsync
     * sets it before interpolating.
     */
    private float mArrowSpacing;

    private GMap mMap;

    /**
     * Camera at the last arrow recomputation; mustUpdateArrows compares against it and replaces it
     * only when a change passes a threshold.
     */
    private GCameraPosition mOldCamera = null;
    /**
     * Zoom and box snapshot taken by computeArrows; isOutside tests against this rather than the
     * live map box, so a pass on the timer thread sees one consistent box.
     */
    private float mCurZoom;
    private BBOX mCurBBOX;
    private float mMetersPerPixel = 0.0f;

    private GLine mLine;
    private TrailStyle mTrailStyle;
    private GMapFragment mMapFragment;
    /**
     * Holds live fixes not yet in the record's stored path; completeTraceWithLastLocations appends
     * them and a record-updated event flushes them.
     */
    private SmallMovementDetector mSMD;
    private boolean mIsGrayed = false;
    /**
     * When true, media pins are created invisible and are restored invisible after a gesture.
     */
    private boolean mHideMarkers;

    public RecordLayer(GMap map) {
        setName(this.getClass().getName());

        mMap = map;

        mCurZoom = (float) mMap.getZoom();
        mCurBBOX = mMap.getBBOX();

        // The map listener is registered in a post to the constructing thread's looper, so no map
        // callback reaches the layer before the constructor returns.
        new Handler().post(new Runnable() {
            public void run() {
                mMap.addListener(RecordLayer.this);
            }
        });
        mTrailStyle = new TrailStyle();
        mSMD = new SmallMovementDetector(10);
        //Only hide if the map markers preference is set to false
        mHideMarkers = ! App.getPreferences().getBoolean("app.display.map.markers", true);
    }

    /**
     * Builds with the new record, then drops old subscriptions and subscribes again only for a
     * non-null record; passing null clears the drawing and stops listening.
     */
    public void setRecord(Record record) {
        mRecord = record;

        build();

        // While mRecord is null, onLocationUpdate returns at once, so no fix is cached or drawn
        // between unsubscribing and resubscribing.
        mRecord = null;
        unlistenForChanges();
        mRecord = record;

        if (mRecord != null) {
            listenForChanges();
        }
    }

    public Record getRecord() {
        return mRecord;
    }

    public void setStyle(TrailStyle style) {
        mTrailStyle = style;
        updateRendering();
    }

    public TrailStyle getStyle() {
        return mTrailStyle;
    }

    public void setGrayed(boolean grayed) {
        mIsGrayed = grayed;
    }

    public boolean isGrayed() {
        return mIsGrayed;
    }

    public void setMarkersHidden(boolean markersHidden) {
        mHideMarkers = markersHidden;
        updateMarkersVisibility();
    }

    public boolean isMarkersHidden() {
        return mHideMarkers;
    }

    private void listenForChanges() {
        LocationManagerFactory.getLocationManager().addListener(this);
        ServiceRunner runner = ServiceRunner.getRunner(GPSRecorderService.class);
        runner.addServiceListener(this);
    }

    private void unlistenForChanges() {
        LocationManagerFactory.getLocationManager().removeListener(this);
        // Discarding cached fixes keeps them from being appended to the next record's path.
        mSMD.flushLocations();
        ServiceRunner runner = ServiceRunner.getRunner(GPSRecorderService.class);
        runner.removeServiceListener(this);
    }

    private void clear() {
        clearMarkers();
        clearArrows();

        if (mLine != null)
            mLine.remove();
        mLine = null;
    }

    private void build() {
        clear();

        if (mRecord == null)
            return;

        GoogleTrace gt = new GoogleTrace(mRecord.getDatabase().getLocationPath());
        // A record whose stored path has no segments leaves mLine null and the layer blank; a
        // later record-updated event then calls build again.
        if (gt.getSegments().size() <= 0) {
            return;
        }

        // These colours and widths are provisional: updateRendering, called at the end, replaces
        // them with the trail style. The line's z-index 270 keeps it below arrows at 271 and pins
        // at 450.
        mLine = mMap.getMarkerFactory().newLine();
        mLine.setStrokeColor(Color.BLUE);
        mLine.setZIndex(270);
        mLine.setStrokeWidth(15f);
        mLine.setOutlineWidth(10f);
        mLine.setOutlineColor(Color.WHITE);

        GLatLngPath path = gt.getPath();
        mLine.setPath(path);
        addMarker(mLine);

        GLatLng start = path.getCoordinates().firstElement();
        GLatLng end = path.getCoordinates().lastElement();

        updateRendering();
    }

    /**
     * Removes every media pin and rebuilds from the record's database; a failed query is logged
     * and leaves no pins. Items without a location are skipped, and entries that compare equal get
     * one pin because the map lookup finds the first.
     */
    public synchronized void refreshMedias() {

        for (Map.Entry<RecorderMedia, GMarker> entry : mMedias.entrySet()) {
            GMarker marker = entry.getValue();
            removeMarker(marker);
        }

        mMedias.clear();

        if (mRecord == null)
            return;

        ArrayList<RecorderMedia> medias = new ArrayList<>();
        try {
            medias = mRecord.getDatabase().getMedias();
        } catch (Exception e) {
            GLog.w(this, "Cannot get medias", e);
        }

        mMedias = new HashMap<>();

        for (RecorderMedia n : medias) {
            if (n.getLocation() == null)
                continue;

            GMarker m = mMedias.get(n);
            if (m == null) {
                m = mMap.getMarkerFactory().newMarker();
                m.setAttribute("node", n);

                Bitmap bitmap = BitmapFactory.decodeResource(
                        App.getGlobalResources(),
                        R.drawable.ic_insert_photo_white_24dp
                );

                Bitmap backPin = ComplexDrawableUtils.drawableToBitmap(App.getGlobalResources().getDrawable(R.drawable.ic_map_pin_black_24dp));
                // Each pin is a white-tinted photo icon drawn over a pin shape tinted with the
                // style's pinColor, 38 dp square.
                PinDrawer pinDrawer = new PinDrawer(backPin, bitmap);
                pinDrawer.setSize(DPI.toPixels(38f), DPI.toPixels(38f));
                pinDrawer.setPinContentPosition(
                        DPI.toPixels(8f), DPI.toPixels(7f), DPI.toPixels(30f), DPI.toPixels(28f));
                pinDrawer.setPinContentTint(Color.WHITE);
                pinDrawer.setPinDecorationTint(mTrailStyle.pinColor);

                Bitmap bm = pinDrawer.drawBitmap();
                m.setIcon(bm);

                m.setPosition(new GLatLng(n.getLocation().getLatitude(), n.getLocation().getLongitude()));
                m.setZIndex(450);
                // Anchor (0.5, 1.0) puts the bottom centre of the pin on the photo's location.
                m.setAnchor(0.5, 1.0);
                m.setTitle(n.getFilename());
                m.setDescription("Voir la photo...");
                m.setCalloutEnabled(true);

                m.setAutoPan(false);

                m.setVisible(!mHideMarkers);
                addMarker(m);

                mMedias.put(n, m);
            }
        }
    }

    /**
     * Updates the pin's visibility
     */
    private synchronized void updateMarkersVisibility() {
        // Only media pins follow the flag here; the line and arrows are unaffected.
        if(mMedias == null) {
            return;
        }
        for (Map.Entry<RecorderMedia, GMarker> entry : mMedias.entrySet()) {
            GMarker marker = entry.getValue();
            marker.setVisible(! mHideMarkers);
        }
    }

    /**
     * Reapplies the style: the outline width is half of DPI.toPixels(trailWidth), arrow icons are
     * redrawn in the centre colour, and refreshMedias rebuilds pins so their tint follows
     * pinColor.
     */
    public void updateRendering() {
        if (mLine != null) {
            mLine.setStrokeColor(mTrailStyle.trailCenterColor);
            mLine.setOutlineColor(mTrailStyle.trailOutlineColor);
            mLine.setStrokeWidth(DPI.toPixels(mTrailStyle.trailWidth));
            mLine.setOutlineWidth(DPI.toPixels(mTrailStyle.trailWidth) / 2);
        }

        if (mArrows != null) {
            for (int i = 0; i < mArrows.size(); i++) {
                Bitmap bm = DisplayableBitmapStore.drawArrow(24, mTrailStyle.trailCenterColor, Color.WHITE);
                mArrows.get(i).setIcon(bm);
            }
        }

        refreshMedias();
    }

    /**
     * Nulling mArrows, not just emptying it, is what makes pending createArrow posts from an
     * earlier pass add nothing.
     */
    private synchronized void clearArrows() {
        GLog.v("Map Refresh", "Clearing arrows");

        if (mArrows != null) {
            for (int i = 0; i < mArrows.size(); i++)
                removeMarker(mArrows.get(i));

            mArrows.clear();
        }

        mArrows = null;
    }

    /**
     * Clears arrows and snapshots zoom and box synchronously, then defers the geometry to a timer
     * thread; below zoom 10 the arrows stay cleared. This method and computeArrowsAsync both lock
     * the layer, so the timer task cannot start its pass until this call returns.
     */
    public synchronized void computeArrows() {
        clearArrows();

        mCurZoom = (float) mMap.getZoom();
        mCurBBOX = mMap.getBBOX();

        if (mCurZoom < 10)
            return;

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                computeArrowsAsync();
            }
        };
        // Both branches schedule the same immediate task; the else branch first cancels the
        // previous timer, which stops a queued task but lets one already running finish.
        if (mArrowsTimer == null) {
            mArrowsTimer = new Timer("arrowsTimer");
            mArrowsTimer.schedule(task, 0);
        } else {
            mArrowsTimer.cancel();
            mArrowsTimer = new Timer("arrowsTimer");
            mArrowsTimer.schedule(task, 0);
        }
    }

    /**
     * Runs on the timer thread. Arrows are placed every mArrowSpacing metres of cumulative length along the
     * line. Distance keeps accumulating across segments outside the snapshot box, so arrows inside
     * it keep their positions along the trail.
     */
    private synchronized void computeArrowsAsync() {

        GLog.v("Map Refresh", "computeTrailFeatures");
        if (mLine == null)
            return;

        Vector<GLatLng> pts = mLine.getPath().getCoordinates();
        mArrows = new Vector<GMarker>();

        // Spacing between arrows, in meters, doubling with each zoom level out
        float spacing = (int) (Math.pow(2, 17 - mCurZoom) * 100);

        // Worked example: at zoom 17, 2^0 × 100 = 100, doubled to 200 m; at zoom 15 it is 800 m;
        // at zoom 16.5, 141.4 truncates to 141 and doubles to 282 m.
        spacing *= 2;

        mArrowSpacing = spacing;

        // mileage is the path length from the first point to the end of the current segment.
        float mileage = 0;
        // dist is the length travelled since the last arrow, carried from one segment into the
        // next.
        float dist = 0;
        for (int i = 0; i < pts.size(); i++) {
            if (i == 0)
                continue;
            float d = distanceFrom(pts.get(i - 1), pts.get(i));
            mileage += d;
            // A segment counts as visible when either end lies inside the snapshot box.
            if (!isOutside(pts.get(i - 1)) || !isOutside(pts.get(i))) {
                dist += d;
                // An arrow lands on the segment's end point only when the carried length equals
                // the spacing exactly.
                if (dist == spacing) {
                    if (mArrows == null)
                        return;

                    float angle = findAngle(pts.get(i - 1), pts.get(i));
                    createArrow(pts.get(i), angle, mileage);
                    dist = 0;
                } else if (dist > spacing) {
                    // Example with spacing 200: 150 m carried plus a 300 m segment gives dist 450;
                    // j = 1 places an arrow 50 m into the segment at mileage − 250, j = 2 one 250
                    // m in at mileage − 50, and 50 m carries on. Points outside the box are
                    // skipped, but r still drops, so later arrows keep their spacing.
                    float r = dist;
                    int j = 1;
                    while (r > spacing) {
                        GLatLng pt = calculateTruePoint(dist, d, pts.get(i - 1), pts.get(i), j);
                        if (!isOutside(pt)) {
                            if (mArrows == null)
                                return;

                            float angle = findAngle(pts.get(i - 1), pts.get(i));
                            createArrow(pt, angle, mileage - (r - spacing));
                        }
                        r -= spacing;
                        j++;
                    }
                    dist = r;
                }
            } else {
                dist += d;
            }
        }
    }

    /**
     * Location.bearingTo gives the initial bearing in degrees east of true north, from −180 to
     * 180; the provider string only labels these temporary Location objects.
     */
    private float findAngle(GLatLng pt1, GLatLng pt2) {
        Location loc1 = new Location("Fenvelin");
        loc1.setLatitude(pt1.getLatitude());
        loc1.setLongitude(pt1.getLongitude());
        Location loc2 = new Location("Fenvelin");
        loc2.setLatitude(pt2.getLatitude());
        loc2.setLongitude(pt2.getLongitude());
        return loc1.bearingTo(loc2);
    }

    /**
     * Markers are created on the main looper. A post that arrives after clearArrows has nulled the
     * list, or a later pass has replaced it, adds nothing.
     */
    private synchronized void createArrow(final GLatLng pos, final float angle, final float mileage) {
        final Vector<GMarker> arrows = mArrows;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (arrows != null && mArrows == arrows) {
                    // The inner lock is on the list captured at post time, not on the layer.
                    synchronized (arrows) {
                        GMarker m = mMap.getMarkerFactory().newMarker();
                        m.setPosition(pos);
                        m.setZIndex(271);
                        m.setAnchor(0.5, 0.5);

                        // A flat marker rotated by the segment bearing points along the trail; the
                        // mileage attribute records its path length from the trail's first point.
                        m.setMarkerType(GMarkerType.FLAT);
                        Bitmap bm = DisplayableBitmapStore.drawArrow(24, mTrailStyle.trailCenterColor, Color.WHITE);

                        m.setIcon(bm);

                        m.setRotation(angle);
                        m.setAttribute("mileage", mileage);
                        m.setAutoPan(false);
                        addMarker(m);
                        if (mArrows != null)
                            mArrows.add(m);
                    }
                }
            }
        });
    }

    private float distanceFrom(GLatLng pt1, GLatLng pt2) {
        return (float) GeoUtils.distanceBetween(pt1.getLatitude(),
                pt1.getLongitude(), pt2.getLatitude(), pt2.getLongitude());
    }

    /**
     * Returns the point spacing × n − (totalDistance − resDistance) metres into the segment,
     * applied as a fraction of resDistance to the raw latitude and longitude differences; it
     * relies on mArrowSpacing having been set by the current pass.
     */
    private GLatLng calculateTruePoint(float totalDistance, float resDistance,
                                       GLatLng pt1, GLatLng pt2, int n) {
        // Linear interpolation along the segment pt1 -> pt2
        float r = (resDistance - (totalDistance - mArrowSpacing * n)) / resDistance;

        float dx = (float) (pt2.getLatitude() - pt1.getLatitude());
        float dy = (float) (pt2.getLongitude() - pt1.getLongitude());

        double x = pt1.getLatitude() + dx * r;
        double y = pt1.getLongitude() + dy * r;

        return new GLatLng(x, y);
    }

    private boolean isOutside(GLatLng pt) {
        return !mCurBBOX.contains(new com.fenvelin.libs.maps.Location(pt.getLatitude(), pt.getLongitude()));
    }

    /**
     * Cancels any pending arrow pass and stops listening to the location manager and the recorder
     * before detaching from the map.
     */
    @Override
    public void remove() {

        // Timer.cancel stops a queued pass but lets one already running finish.
        if (mArrowsTimer != null)
            mArrowsTimer.cancel();

        mMap.removeListener(this);
        unlistenForChanges();

        super.remove();
    }

    /**
     * Looks up the given key, then "all", then falls back to whichever value the HashMap iterates
     * first, in unspecified order; returns null when the map is empty or every step finds nothing.
     */
    private String getLocalizedText(HashMap<String, String> map, String defaultC) {
        String ret = map.get(defaultC);
        if (ret == null) {
            ret = map.get("all");
            if (ret == null && map.values().toArray().length > 0)
                ret = (String) map.values().toArray()[0];
        }
        return ret;
    }

    @Override
    public void onMapReady() {
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapDezoomed() {
    }

    @Override
    public void onMapZoomed() {
    }

    @Override
    public void onCameraChange(GCameraPosition position) {
        // With trail arrows disabled in preferences, the arrows are cleared on every camera
        // change; otherwise they are recomputed only when mustUpdateArrows reports a large enough
        // move.
        mMetersPerPixel = mMap.getProjection().metersPerPixel();

        GLog.v("Map Refresh", "onCameraChange");

        boolean showTrailArrows = App.getPreferences().getBoolean("app.display.map.trailArrows.enabled", true);
        if (!showTrailArrows) {
            clearArrows();
        } else {
            if (mustUpdateArrows()) {
                computeArrows();
            }
        }
    }

    @Override
    public void onMapError(int errNb) {

    }

    @Override
    public void onMapTouched(MotionEvent motionEvent) {

    }

    @Override
    public void onMapClick(GLatLng point) {

    }

    @Override
    public void onMapLongClick(GLatLng point) {

    }

    @Override
    public void onInfoWindowClick(GVectorObject object) {

    }

    @Override
    public void onMarkerClick(GVectorObject object) {

    }

    @Override
    public void onNativeInfoWindowClick(Object o) {

    }

    @Override
    public void onNativeMarkerClick(Object dblClickedMarker) {

    }

    @Override
    public void onMarkerTrigger(GVectorObject object) {

    }

    @Override
    public void onMarkerLongClick(GVectorObject object) {

    }

    @Override
    public void onMarkerDragStart(GVectorObject object) {

    }

    @Override
    public void onMarkerDrag(GVectorObject object) {

    }

    @Override
    public void onMarkerDragEnd(GVectorObject object) {

    }

    @Override
    public void onUserInteractionOnMap(boolean isInteracting) {

    }

    @Override
    public void onUserStartInteractionOnMap() {
        // With recordHideOnMove (default true) and a record set, the line and all pins are hidden
        // during a gesture; arrows are removed rather than hidden and come back only through a
        // later computeArrows.
        if(mRecord != null && App.getPreferences().getBoolean("app.display.map.recordHideOnMove", true)) {
            if(mLine != null) {
                mLine.setVisible(false);
            }
            clearArrows();

            if(mPOIS != null) {
                for(GMarker marker : mPOIS) {
                    marker.setVisible(false);
                }
            }

            if (mMedias != null) {
                for (Map.Entry<RecorderMedia, GMarker> entry : mMedias.entrySet()) {
                    GMarker marker = entry.getValue();
                    marker.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onUserEndInteractionOnMap() {
        // Restores the line and pins, with pins honouring mHideMarkers; arrows are not recreated
        // here.
        if(mRecord != null && App.getPreferences().getBoolean("app.display.map.recordHideOnMove", true)) {
            if(mLine != null) {
                mLine.setVisible(true);
            }

            if(mPOIS != null) {
                for(GMarker marker : mPOIS) {
                    marker.setVisible(! mHideMarkers);
                }
            }

            if (mMedias != null) {
                for (Map.Entry<RecorderMedia, GMarker> entry : mMedias.entrySet()) {
                    GMarker marker = entry.getValue();
                    marker.setVisible(! mHideMarkers);
                }
            }
        }
    }


    public void showRecord() {
        // Does nothing without a line or when it is already visible, so repeated calls leave
        // arrows alone; media pins keep their own visibility.
        if (mLine == null || mLine.isVisible())
            return;
        mLine.setVisible(true);
        showArrows();
        showPOIS();
    }

    public void hideRecord() {
        if (mLine == null || !mLine.isVisible()) {
            return;
        }
        mLine.setVisible(false);
        hideArrows();
        hidePOIS();
    }

    private synchronized void showArrows() {
        if (mArrows == null)
            return;
        for (int i = 0; i < mArrows.size(); i++)
            mArrows.get(i).setVisible(true);
    }

    private synchronized void hideArrows() {
        if (mArrows == null)
            return;
        for (int i = 0; i < mArrows.size(); i++)
            mArrows.get(i).setVisible(false);
    }

    private synchronized void showPOIS() {
    }

    private synchronized void hidePOIS() {
    }

    /**
     * Copies the stored points into a new LocationPath and appends the detector's cached fixes,
     * leaving the path read from the database out of the additions.
     */
    private GoogleTrace completeTraceWithLastLocations() {
        LocationPath oldPath = mRecord.getDatabase().getLocationPath();
        LocationPath newPath = new LocationPath();

        for (int i = 0; i < oldPath.getCountOfPoints(); i++)
            newPath.addLocation(oldPath.getLocationAtIndex(i));

        ArrayList<GPSLocation> locations = mSMD.getCachedLocations();
        for (int i = 0; i < locations.size(); i++) {
            newPath.addLocation(locations.get(i));
        }

        return new GoogleTrace(newPath);
    }

    /**
     * The first call with a record stores the camera and returns true. Later calls compare against
     * that baseline: zoom over 0.5, tilt over 10°, or a target latitude or longitude change over
     * 0.0001° triggers; the baseline moves only on a trigger, so small drifts add up until one
     * passes.
     */
    private boolean mustUpdateArrows() {
        if (mRecord == null)
            return false;

        if (mOldCamera == null) {
            mOldCamera = mMap.getCameraPosition();
            return true;
        }

        GCameraPosition newCamera = mMap.getCameraPosition();

        double dz = Math.abs(mOldCamera.zoom - newCamera.zoom);
        double dt = Math.abs(mOldCamera.tilt - newCamera.tilt);
        double dor = newCamera.orientation - mOldCamera.orientation;
        // Wraps the orientation difference into −180..180 before taking its magnitude, so 5°
        // against 355° gives −350 → 10, which does not exceed the threshold.
        dor = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(dor)), Math.cos(Math.toRadians(dor))));
        dor = Math.abs(dor);
        double df = Math.abs(mOldCamera.target.getLatitude()
                - newCamera.target.getLatitude());
        double dl = Math.abs(mOldCamera.target.getLongitude()
                - newCamera.target.getLongitude());

        if (dz > 0.5 || dt > 10 || dor > 10 || df > 0.0001 || dl > 0.0001) {
            mOldCamera = newCamera;
            return true;
        }
        return false;
    }

    @Override
    public void onServiceConnected(BaseService s) {

    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onEvent(int eventCode, Object something) {
        // Only record-updated events for the displayed record are handled. The cache is flushed
        // first, so the redraw uses the stored path alone; with a line already drawn, the path,
        // arrows and pins are refreshed, otherwise build draws the record from scratch.
        switch (eventCode) {
            case GPSRecorderService.EVENT_RECORD_UPDATED:
                Record r = (Record) something;
                if (r != mRecord)
                    return;
                mSMD.flushLocations();
                if (mLine != null) {
                    GoogleTrace gt = completeTraceWithLastLocations();
                    mLine.setPath(gt.getPath());
                    computeArrows();
                    refreshMedias();
                } else
                    build();
                break;
        }
    }

    @Override
    public void onLocationUpdate(Location l) {
        // Fixes are ignored with no record or while it is paused; any other fix is cached in the
        // detector and the line is redrawn from stored plus cached points, without recomputing
        // arrows.
        if (mRecord == null)
            return;

        if (mRecord.isPaused())
            return;

        GPSLocation gl = new GPSLocation.Builder(l.getLatitude(), l.getLongitude()).build();
        mSMD.cacheLocation(gl);

        if (mLine != null) {
            GoogleTrace gt = completeTraceWithLastLocations();
            mLine.setPath(gt.getPath());
        }

    }

    @Override
    public void onGPSLocationChange(Location newLoc) {
    }

    @Override
    public void onProviderDisabled(String provider, Object extras) {

    }
}
