/*
 * Draws one trail on a map layer: a polyline for its trace, start and end flag markers, pins for
 * its places and geolocated photos, and direction arrows spaced along the visible part of the
 * line. setTrail drives build, which creates the line and flags and then calls updateRendering to
 * apply the current TrailStyle and rebuild the place and photo pins. Arrows are recomputed on
 * camera changes that pass the mustUpdateArrows thresholds: computeTrailFeatures clears them,
 * snapshots zoom and bounding box, and schedules computeTrailFeaturesAsync on a Timer thread,
 * which posts each arrow's creation to the main looper. The mArrows list is shared across those
 * threads, and a null or replaced list tells pending work to drop its arrow. Preferences decide
 * whether markers start hidden, whether arrows are drawn and whether the trail hides while the
 * user moves the map.
 */
package com.belveria.maps.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.format.DistanceFormatter;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLatLngPath;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.layers.util.LayerFactory;
import com.fenvelin.libs.maps.layers.util.LineDecoratorFactory;
import com.fenvelin.libs.maps.markers.GAnchor;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerType;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.R;
import com.belveria.data.GoogleTrace;
import com.belveria.data.Media;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.maps.PicassoMarker;
import com.belveria.maps.layers.drawing.PinDrawer;
import com.belveria.maps.layers.drawing.TrailStyle;
import com.belveria.maps.layers.store.DisplayableBitmapStore;
import com.belveria.utils.ComplexDrawableUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Represents a trace on a map and launch calculation of markers, medias and directions.
 */
public class TrailLayer  extends VectorLayer implements GMapListener {
    // -------------------------------------------------------------------------------------------------------- Member
    private Trail mTrail = null;
    private GLine mLine;

    private GMarker mStartMarker;
    private GMarker mEndMarker;

    /**
     * Place markers; rebuilt by refreshPois on every updateRendering call.
     */
    private Vector<GMarker> mPOIS = null;
    /**
     * Photo markers, one per media item that has a location.
     */
    private Vector<GMarker> mMedias = null;

    private GMap mMap;
    private GMapFragment mMapFragment;

    private Vector<GMarker> mArrows = null;
    private Vector<GMarker> mMileages = null;
    /**
     * Replaced on each computeTrailFeatures call; only the newest timer's task is meant to run.
     */
    private Timer mTrailFeaturesTimer = null;

    /**
     * Zoom and bounding box snapshotted in computeTrailFeatures, read on the timer thread by the
     * spacing formula and isOutside.
     */
    private float mCurZoom;
    private BBOX mCurBBOX;
    /**
     * Baseline camera for mustUpdateArrows; it only moves when a threshold is crossed.
     */
    private GCameraPosition mOldCamera = null;
    private float mMetersPerPixel = 0;

    private boolean mIsGrayed = false;
    private boolean mIsInvertedWay = false;

    private float mArrowSpacing;
    private boolean mHideMarkers = true;

    private Thread mComputeThread;

    private TrailStyle mTrailStyle;

    // ---------------------------------------------------------------------------------------------------- Constructor
    public TrailLayer(GMap map) {
        this.setName(this.getClass().getName());
        mMap = map;

        // These are the first snapshot; computeTrailFeatures takes new ones before each arrow
        // computation.
        mCurZoom = (float) mMap.getZoom();
        mCurBBOX = mMap.getBBOX();

        // new Handler() binds to the constructing thread's looper, so registration happens in a
        // later message on that thread and no GMapListener callback reaches the layer before then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mMap.addListener(TrailLayer.this);
            }
        });

        mTrailStyle = new TrailStyle();

        // The preference says whether markers are shown, so it is negated; with no stored value
        // markers are visible.
        mHideMarkers = !App.getPreferences().getBoolean("app.display.map.markers", true);
    }


    // -------------------------------------------------------------------------------------------------- Public Methods

    /**
     * Set new trail to display and launch rendering computations.
     * @param trail
     */
    public void setTrail(Trail trail) {
        // Null clears and forgets the trail; the instance already held does nothing, so the same
        // object is not rebuilt even if its contents changed; a different instance is cleared and
        // built.
        if (trail == null) {
            this.clear();
            mTrail = null;
        } else {
            if (mTrail != trail) {
                this.clear();
                mTrail = trail;
                this.build();
            }
        }
    }

    public void setInvertedWay(boolean invert) {
        mIsInvertedWay = invert;
        // Only arrows depend on direction: each one gets an extra 180 degrees of rotation while
        // this flag is set.
        computeTrailFeatures();
    }

    public Trail getTrail() {
        return mTrail;
    }

    /**
     * Change the style used to display trail.
     * @param style
     */
    public void setStyle(TrailStyle style) {
        mTrailStyle = style;
        // Restyles the line and arrows and rebuilds all place and photo pins so they pick up the
        // new pin color.
        this.updateRendering();
    }

    public TrailStyle getStyle() {
        return mTrailStyle;
    }

    /**
     * Specify if trail should be displayed grayed.
     * @param grayed
     */
    public void setGrayed(boolean grayed) {
        mIsGrayed = grayed;
    }

    public boolean isGrayed() {
        return mIsGrayed;
    }

    /**
     * Specify if markers on trail shall be hidden.
     * @param hidden
     */
    public void setMarkersHidden(boolean hidden) {
        mHideMarkers = hidden;
        this.updateMarkersVisibility();
    }

    public boolean isMarkersHidden() {
        return mHideMarkers;
    }


    // ---------------------------------------------------------------------------------------------- Private Methods
    private void clear() {
        this.clearMarkers();
        clearArrows();
        // mLine and mPOIS are reset to null so later calls see no built trail.
        if (mLine != null) mLine.remove();
        mLine = null;
        if (mStartMarker != null) mStartMarker.remove();
        if (mEndMarker != null) mEndMarker.remove();


        if (mPOIS != null) {
            for (GMarker marker : mPOIS) {
                marker.remove();
            }
            mPOIS = null;
        }
    }

    private void build() {
        this.clear();

        // A trail without details, trace or segments yields no line; the arrow computation then
        // returns early because mLine is null.
        if (mTrail.getDetails() == null || mTrail.getDetails().getTrace() == null || mTrail.getDetails().getTrace().getSegments().size() <= 0) return;

        // These stroke values are provisional: updateRendering at the end of build overwrites
        // color and widths from the current style.
        mLine = mMap.getMarkerFactory().newLine();

        mLine.setStrokeColor(Color.BLUE);
        mLine.setZIndex(270);
        mLine.setStrokeWidth(15);
        mLine.setOutlineWidth(10);
        mLine.setOutlineColor(Color.WHITE);

        // The trace is converted to the map's coordinate path; its first and last coordinates
        // place the start and end flags.
        GoogleTrace gtrace = new GoogleTrace(mTrail.getDetails().getTrace().toLocationPath());
        GLatLngPath latLngPath = gtrace.getPath();
        mLine.setPath(latLngPath);

        this.addMarker(mLine);

        GLatLng startPos = latLngPath.getCoordinates().firstElement();
        GLatLng endPos = latLngPath.getCoordinates().lastElement();

        mStartMarker = mMap.getMarkerFactory().newMarker();
        mStartMarker.setIcon(BitmapFactory.decodeResource(App.getGlobalResources(), R.drawable.ic_pin_startflag));
        // Anchor values are fractions of the icon with the bottom edge on the point; the start
        // flag uses 0.15 across and the end flag 0.85.
        mStartMarker.setAnchor(0.15f, 1.0);
        mStartMarker.setPosition(startPos);
        mStartMarker.setAutoPan(false);
        mStartMarker.setZIndex(500);
        // Flags ignore clicks, so only place and photo pins open callouts.
        mStartMarker.setClickable(false);
        this.addMarker(mStartMarker);

        mEndMarker = mMap.getMarkerFactory().newMarker();
        mEndMarker.setIcon(BitmapFactory.decodeResource(App.getGlobalResources(), R.drawable.ic_pin_endflag));
        mEndMarker.setAnchor(0.85f, 1.0);
        mEndMarker.setPosition(endPos);
        mEndMarker.setAutoPan(false);
        mEndMarker.setZIndex(500);
        mEndMarker.setClickable(false);

        this.addMarker(mEndMarker);

        this.updateRendering();
    }

    /**
     * Update rendering of trail and associated markers according to style.
     */
    public void updateRendering() {
        if (mLine != null) {
            mLine.setStrokeColor(mTrailStyle.trailCenterColor);
            mLine.setOutlineColor(mTrailStyle.trailOutlineColor);
            // Widths are style values converted by DPI.toPixels; the outline gets the same width
            // as the stroke.
            mLine.setStrokeWidth(DPI.toPixels(mTrailStyle.trailWidth));
            mLine.setOutlineWidth(DPI.toPixels(mTrailStyle.trailWidth * 1f));
        }

        if (mArrows != null) {
            for(int i = 0; i < mArrows.size(); i++) {
                // Arrow icons carry their color in the bitmap, so each arrow gets a new one drawn
                // with the style's center color.
                Bitmap arrow = DisplayableBitmapStore.drawArrow(24, mTrailStyle.trailCenterColor, Color.WHITE);
                mArrows.get(i).setIcon(arrow);
            }
        }

        // Pins are removed and recreated rather than recolored, so their icons take pinColor from
        // the current style.
        refreshPois();
        refreshMedias();
    }

    /**
     * Redraw markers for points of interests
     */
    private void refreshPois() {
        // Returns before touching existing pins when there is no trail or no details.
        if (mTrail == null) return;
        if (mTrail.getDetails() == null) return;

        if (mPOIS != null) {
            for (GMarker marker : mPOIS) {
                marker.remove();
            }
            mPOIS.clear();
        }

        // A fresh list replaces the cleared one; each Place yields one marker that carries the
        // Place under the "node" attribute.
        mPOIS = new Vector<>();
        for (Place place : mTrail.getDetails().getPlaces()) {
            GMarker marker = mMap.getMarkerFactory().newMarker();
            marker.setAttribute("node", place);

            PicassoMarker picassoMarker = new PicassoMarker(marker);
            picassoMarker.setBaseColor(mTrailStyle.pinColor);

            // The icon arrives asynchronously through the PicassoMarker target. If loading fails,
            // or the place has no symbol, it falls back to the bundled place drawable.
            if (place.getSymbolUrl() == null) picassoMarker.onBitmapFailed(null);
            else Picasso.with(App.getApplication()).load(Uri.parse(place.getSymbolUrl())).error(R.drawable.ic_place_black_48dp).into(picassoMarker);



            marker.setPosition(new GLatLng(place.getLocation().getLatitude(), place.getLocation().getLongitude()));
            marker.setZIndex(499);
            marker.setAnchor(0.5, 1);
            marker.setTitle(place.getTitle());
            marker.setDescription("Voir les détails...");
            // Storing the PicassoMarker on the marker keeps a strong reference to the load target;
            // Picasso holds targets only weakly, so an otherwise unreferenced target could be
            // collected before the icon arrives.
            marker.setAttribute("picasso", picassoMarker);
            marker.setCalloutEnabled(true);
            marker.setAutoPan(false);

            marker.setAlpha(0.8f);
            // Visibility follows mHideMarkers at creation; later toggles go through
            // updateMarkersVisibility and the show and hide helpers.
            marker.setVisible(!mHideMarkers);

            mPOIS.add(marker);

            this.addMarker(marker);
        }
    }

    private void refreshMedias() {
        if (mTrail == null) return;
        if (mTrail.getDetails() == null) return;

        if (mMedias != null) {
            for (GMarker marker : mMedias) {
                marker.remove();
            }
            mMedias.clear();
        }

        mMedias = new Vector<>();
        for (Media media : mTrail.getDetails().getMedia()) {
            // Photos without a location are skipped, so mMedias can hold fewer markers than the
            // trail has media.
            if (media.getLocation() != null) {
                GMarker marker = mMap.getMarkerFactory().newMarker();
                marker.setAttribute("node", media);

                Bitmap contentImage = BitmapFactory.decodeResource(App.getGlobalResources(), R.drawable.ic_insert_photo_white_24dp);
                Bitmap baseImage = ComplexDrawableUtils.drawableToBitmap(App.getGlobalResources().getDrawable(R.drawable.ic_map_pin_black_24dp));

                // PinDrawer composites the white-tinted photo glyph onto the pin shape tinted with
                // the style's pin color; sizes are given in dp and converted to pixels, giving a
                // 38 by 38 dp icon.
                PinDrawer drawer = new PinDrawer(baseImage, contentImage);

                drawer.setSize(DPI.toPixels(38f), DPI.toPixels(38f));
                drawer.setPinContentPosition(DPI.toPixels(8f), DPI.toPixels(7f), DPI.toPixels(30f), DPI.toPixels(28f));
                drawer.setPinContentTint(Color.WHITE);
                drawer.setPinDecorationTint(mTrailStyle.pinColor);

                Bitmap pin = drawer.drawBitmap();

                marker.setIcon(pin);
                marker.setPosition(new GLatLng(media.getLocation().getLatitude(), media.getLocation().getLongitude()));
                marker.setZIndex(450);
                // Bottom-center anchor puts the pin's lower edge on the photo location.
                marker.setAnchor(0.5, 1);
                marker.setTitle("Photo");
                marker.setDescription("Voir la photo...");
                marker.setCalloutEnabled(true);
                marker.setAutoPan(false);

                marker.setVisible(!mHideMarkers);
                this.addMarker(marker);

                mMedias.add(marker);
            }
        }
    }

    private void updateMarkersVisibility() {
        // When no place list exists this returns before reaching the photo pins, which keep their
        // current visibility.
        if (mPOIS == null) return;
        for (GMarker marker : mPOIS) {
            marker.setVisible(!mHideMarkers);
        }

        if (mMedias == null) return;
        for (GMarker marker : mMedias) {
            marker.setVisible(!mHideMarkers);
        }
    }


    /**
     * Remove all arrows from trail.
     */
    private synchronized void clearArrows() {
        GLog.v("Map Refresh", "Clearing arrows");

        if (mArrows != null) {
            for(int i = 0; i < mArrows.size(); i++) {
                this.removeMarker(mArrows.get(i));
            }

            mArrows.clear();
        }

        // A null list is the signal pending work checks: computeTrailFeaturesAsync and the
        // runnables posted by createArrow stop adding arrows when they see null or a different
        // list.
        mArrows = null;
    }

    // ---------------------------------------------------------------------------------------------------- FEATURES

    /**
     * Launch calculus for direction arrow positioning.
     */
    public synchronized void computeTrailFeatures() {
        // Old arrows go first, so a zoom below 10 leaves the trail with none.
        this.clearArrows();

        mCurZoom = (float) mMap.getZoom();
        mCurBBOX = mMap.getBBOX();

        if (mCurZoom < 10) return;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                computeTrailFeaturesAsync();
            }
        };

        // Each call discards the previous Timer; cancel drops its not-yet-run task but does not
        // stop one already running, and a new Timer thread runs this task immediately.
        if (mTrailFeaturesTimer == null) {
            mTrailFeaturesTimer = new Timer("trailFeaturesTimer");
            mTrailFeaturesTimer.schedule(task, 0);
        } else {
            mTrailFeaturesTimer.cancel();
            mTrailFeaturesTimer = new Timer("trailFeaturesTimer");
            mTrailFeaturesTimer.schedule(task, 0);
        }
    }

    private synchronized void computeTrailFeaturesAsync() {
        GLog.v("Map Refresh", "computeTrailFeatures");
        if (mLine == null) return;

        // Arrows are laid out along the line's own coordinates, walking them in order from the
        // first point.
        Vector<GLatLng> points = mLine.getPath().getCoordinates();

        // The new list is published before any arrow is created; createArrow captures it, so
        // arrows posted by an older computation no longer match.
        mArrows = new Vector<>();

        // Spacing between arrows, in meters, grows as the map zooms out.
        mArrowSpacing = (int) (Math.pow(2, 17 - mCurZoom) * 100) * 2;

        // da is the distance walked since the last arrow; totalDistance is the distance from the
        // first point to the current one and becomes each arrow's mileage.
        float da = 0;
        float totalDistance = 0;

        for (int i = 0; i < points.size(); i++) {
            if (i != 0) {

                float distance = this.distanceFrom(points.get(i - 1), points.get(i));
                totalDistance += distance;

                // A segment counts when at least one endpoint lies in the snapshotted bounding
                // box.
                if (!this.isOutside(points.get(i - 1)) || !this.isOutside(points.get(i))) {
                    float reached = da + distance;
                    // Exact equality puts the arrow on the segment's end point and restarts the
                    // count at zero.
                    if (reached == mArrowSpacing) {
                        if (mArrows == null) return; // Arrows have been cleared in the meantime.

                        float angle = this.findAngle(points.get(i - 1), points.get(i));
                        if (mIsInvertedWay) angle += 180f;

                        this.createArrow(points.get(i), angle, totalDistance);

                        da = 0;
                    } else if (reached > mArrowSpacing) {
                        int n1 = 1;
                        da = reached;

                        // Example with spacing 200, da 150 and a 300 m segment: reached is 450,
                        // the first pass places an arrow 50 m from A with mileage totalDistance
                        // minus 250, the second 250 m from A with mileage minus 50, and da leaves
                        // the loop at 50, carried into the next segment.
                        while (da > mArrowSpacing) {
                            float overshoot = da - mArrowSpacing;

                            // Calculate "true" point.
                            GLatLng newpt = this.calculateTruePoint(reached, distance, points.get(i - 1), points.get(i), n1);

                            // Each arrow point is rechecked against the box, since a segment with
                            // one visible end can have points outside it.
                            if (!this.isOutside(newpt)) {
                                if (mArrows == null) return; // Arrows have been cleared in the meantime.

                                // Every arrow on one segment shares that segment's bearing.
                                float angle = this.findAngle(points.get(i - 1), points.get(i));
                                if (mIsInvertedWay) angle += 180f;

                                this.createArrow(newpt, angle, totalDistance - overshoot);
                            }
                            da = da - mArrowSpacing;
                            n1++;
                        }
                    } else {
                        da = reached;
                    }
                } else {
                    // Fully hidden segments place no arrows but still advance da and
                    // totalDistance, so mileage stays measured from the trail start.
                    da = da + distance;
                }
            }
        }

    }

    /**
     * Returns the initial bearing from a to b in degrees east of true north via
     * android.location.Location; the provider string is only a label the constructor requires.
     */
    private float findAngle(GLatLng a, GLatLng b) {
        Location locFrom = new Location("Fenvelin");
        locFrom.setLatitude(a.getLatitude());
        locFrom.setLongitude(a.getLongitude());
        Location locTo = new Location("Fenvelin");
        locTo.setLatitude(b.getLatitude());
        locTo.setLongitude(b.getLongitude());
        return locFrom.bearingTo(locTo);
    }

    private synchronized void createArrow(final GLatLng position, final float angle, final float mileage) {
        // Computation runs on the timer thread while markers are created on the main thread. By
        // the time this runs, clearArrows may have nulled the list or a later computation replaced
        // it, hence the check inside.
        final Vector<GMarker> arrows = mArrows;
        // Marker creation is posted to the main looper whichever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (arrows == null || mArrows != arrows) return; // Arrows have been cleared or recomputed in the meantime.
                synchronized(arrows) {
                    GMarker arrowPoint = mMap.getMarkerFactory().newMarker();
                    arrowPoint.setPosition(position);
                    // 271 places arrows just above the line at 270.
                    arrowPoint.setZIndex(271);
                    arrowPoint.setAnchor(0.5, 0.5); // Sets anchor in the middle of bitmap image.
                    arrowPoint.setMarkerType(GMarkerType.FLAT);
                    arrowPoint.setIcon(DisplayableBitmapStore.drawArrow(24, mTrailStyle.trailCenterColor, Color.WHITE));
                    arrowPoint.setRotation(angle);
                    // The mileage is the distance along the trace up to this arrow, as computed in
                    // computeTrailFeaturesAsync.
                    arrowPoint.setAttribute("mileage", mileage);
                    arrowPoint.setAutoPan(false);

                    addMarker(arrowPoint);
                    if(mArrows == null) return;
                    mArrows.add(arrowPoint);
                }
            }
        });
    }


    /**
     * Returns the GeoUtils distance narrowed to float; callers compare it with mArrowSpacing and
     * sum it into mileage, so all share one unit.
     */
    private float distanceFrom(GLatLng a, GLatLng b) {
        return (float) GeoUtils.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /**
     * Returns where the n1-th arrow of segment A to B falls: da is the walked distance at B, so da
     * minus n1 spacings is how far that arrow lies before B, and the ratio measures the rest from
     * A. With distance 300, da 450, spacing 200 and n1 1 the ratio is 50/300. Interpolation is
     * linear in latitude and longitude, with deltas narrowed to float.
     */
    private GLatLng calculateTruePoint(float da, float distance, GLatLng A, GLatLng B, int n1) {
        float ratio = (distance - (da - (mArrowSpacing * n1))) / distance;

        float dlat = (float) (B.getLatitude() - A.getLatitude());
        float dlong = (float) (B.getLongitude() - A.getLongitude());

        double newlat = A.getLatitude() + dlat * ratio;
        double newlon = A.getLongitude() + dlong * ratio;

        return new GLatLng(newlat, newlon);
    }

    /**
     * Tests against the bounding box captured by the last computeTrailFeatures call, not the live
     * map view.
     */
    private boolean isOutside(GLatLng pt) {
        return (!mCurBBOX.contains(new com.fenvelin.libs.maps.Location(pt.getLatitude(), pt.getLongitude())));
    }


    /**
     * Builds a mileage label marker: the mileage is truncated to a whole number, formatted by a
     * DistanceFormatter in automatic style for the given locale, and drawn with black and
     * mFillColor.
     */
    public class MileageFactory implements LayerFactory {
        private final int mFillColor;

        private final DistanceFormatter mDistanceFormatter;

        public MileageFactory(Color strokeColor, int fillColor, Locale locale, String unit) {
            mFillColor = fillColor;
            mDistanceFormatter = new DistanceFormatter(DistanceFormatter.STYLE_AUTO, locale);
            // Only the exact string "imperial" switches units; any other value keeps the
            // formatter's default unit, and a null unit throws NullPointerException.
            if (unit.equals("imperial")) {
                mDistanceFormatter.setUnit(DistanceFormatter.UNIT_IMPERIAL);
            }
        }

        @Override
        public GMarker createMarker(GMap map, LineDecoratorFactory factory, com.fenvelin.libs.maps.Location coord, float angle, float mileage) {
            String text = mDistanceFormatter.format((long) mileage);
            Bitmap b = DisplayableBitmapStore.drawMileage(text, Color.BLACK, mFillColor, 10);

            GMarker result = map.getMarkerFactory().newMarker();
            result.setPosition(new GLatLng(coord.getLatitude(), coord.getLongitude()));
            result.setAnchor(new GAnchor(b.getWidth() / 2, 6.0));
            result.setIcon(b);

            return result;
        }
    }

    /**
     * As a non-static inner class, createMarker reads the enclosing layer's mTrailStyle for the
     * arrow color, so each instance is tied to its TrailLayer.
     */
    public class ArrowFactory implements LayerFactory {
        private final int mFillColor;
        private final int mOutlineColor;

        public ArrowFactory(int outlineColor, int fillColor) {
            mOutlineColor = outlineColor;
            mFillColor = fillColor;
        }

        @Override
        public GMarker createMarker(GMap map, LineDecoratorFactory factory, com.fenvelin.libs.maps.Location coord, float angle, float mileage) {
            Bitmap bitmap = DisplayableBitmapStore.drawArrow(24, mTrailStyle.trailCenterColor, Color.WHITE);
            GMarker arrowPoint = map.getMarkerFactory().newMarker();
            arrowPoint.setPosition(new GLatLng(coord.getLatitude(), coord.getLongitude()));
            arrowPoint.setAnchor(new GAnchor(15.0, 15.0));
            arrowPoint.setIcon(bitmap);
            arrowPoint.setRotation(angle);

            arrowPoint.setAutoPan(false);
            arrowPoint.setCalloutEnabled(false);
            arrowPoint.setClickable(false);

            // Forces a "flat" marker.
            arrowPoint.setMarkerType(GMarkerType.FLAT);

            return arrowPoint;
        }
    }


    // --------------------------------------------------------------------------------------------------- GMapListener --------------------------------------------------------------------------------------------------

    @Override
    public void onCameraChange(GCameraPosition cameraPosition) {
        // Meters per pixel is refreshed on every camera change, before the arrow decision.
        mMetersPerPixel = mMap.getProjection().metersPerPixel();
        GLog.v("Map Refresh", "onCameraChange");

        // With arrows disabled by preference every camera change clears them; when enabled,
        // mustUpdateArrows limits recomputation to noticeable camera moves.
        if (App.getPreferences().getBoolean("app.display.map.trailArrows.enabled", true)) {
            if (this.mustUpdateArrows()) {
                this.computeTrailFeatures();
            }
        } else this.clearArrows();
    }

    /**
     * The callbacks from here through onNativeInfoWindowClick have empty bodies; the layer reacts
     * only to camera changes and to the start and end of user interaction.
     */
    @Override
    public void onUserInteractionOnMap(boolean interacting) {

    }

    @Override
    public void onMarkerTrigger(GVectorObject marker) {

    }

    @Override
    public void onMarkerClick(GVectorObject marker) {

    }

    @Override
    public void onMarkerLongClick(GVectorObject marker) {

    }

    @Override
    public void onMapClick(GLatLng position) {

    }

    @Override
    public void onMapLongClick(GLatLng position) {

    }

    @Override
    public void onMarkerDrag(GVectorObject marker) {

    }

    @Override
    public void onMarkerDragStart(GVectorObject marker) {

    }

    @Override
    public void onMarkerDragEnd(GVectorObject marker) {

    }

    @Override
    public void onInfoWindowClick(GVectorObject marker) {

    }

    @Override
    public void onMapError(int errorType) {

    }

    @Override
    public void onMapZoomed() {

    }

    @Override
    public void onMapDezoomed() {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapReady() {

    }

    @Override
    public void onMapTouched(MotionEvent motionEvent) {

    }

    @Override
    public void onGPSLocationChange(Location location) {

    }

    @Override
    public void onNativeMarkerClick(Object object) {

    }

    @Override
    public void onNativeInfoWindowClick(Object object) {

    }

    @Override
    public void onUserStartInteractionOnMap() {
        // While the user moves the map the whole trail is hidden if the preference allows; arrows
        // are removed rather than hidden, so they return only when a camera change recomputes
        // them.
        if (mTrail != null && App.getPreferences().getBoolean("app.display.map.trailHideOnMove", true)) {
            if (mLine != null) mLine.setVisible(false);
            if (mStartMarker != null) mStartMarker.setVisible(false);
            if (mEndMarker != null) mEndMarker.setVisible(false);

            clearArrows();

            if (mPOIS != null) {
                for (GMarker marker: mPOIS) {
                    marker.setVisible(false);
                }
            }

            if (mMedias != null) {
                for (GMarker marker: mMedias) {
                    marker.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onUserEndInteractionOnMap() {
        if (mTrail != null && App.getPreferences().getBoolean("app.display.map.trailHideOnMove", true)) {
            if (mLine != null) mLine.setVisible(true);
            if (mStartMarker != null) mStartMarker.setVisible(true);
            if (mEndMarker != null) mEndMarker.setVisible(true);

            // Place and photo pins return only if the marker setting does not hide them; arrows
            // are not restored here.
            if (mPOIS != null) {
                for (GMarker marker: mPOIS) {
                    marker.setVisible(!mHideMarkers);
                }
            }

            if (mMedias != null) {
                for (GMarker marker: mMedias) {
                    marker.setVisible(!mHideMarkers);
                }
            }
        }
    }

    public void showTrail() {
        // Arrows and pins are shown only when the line was hidden, tying their visibility to the
        // line's.
        if (mLine!= null && !mLine.isVisible()) {
            mLine.setVisible(true);
            showArrows();
            showPOIS();
        }

        if (mStartMarker != null && !mStartMarker.isVisible()) {
            mStartMarker.setVisible(true);
        }
        if (mEndMarker != null && !mEndMarker.isVisible()) {
            mEndMarker.setVisible(true);
        }
    }

    public void hideTrail() {
        // Arrows and pins are hidden only when the line was visible, mirroring showTrail.
        if (mLine!= null && mLine.isVisible()) {
            mLine.setVisible(false);
            hideArrows();
            hidePOIS();
        }

        if (mStartMarker != null && mStartMarker.isVisible()) {
            mStartMarker.setVisible(false);
        }
        if (mEndMarker != null && mEndMarker.isVisible()) {
            mEndMarker.setVisible(false);
        }
    }

    private synchronized void showArrows() {
        if (mArrows == null) return;

        for (int i = 0; i < mArrows.size(); i++) {
            mArrows.get(i).setVisible(true);
        }
    }
    private synchronized void hideArrows() {
        if (mArrows == null) return;

        for (int i = 0; i < mArrows.size(); i++) {
            mArrows.get(i).setVisible(false);
        }
    }

    private synchronized void showPOIS() {
        if (mPOIS == null) return;

        for (int i = 0; i < mPOIS.size(); i++) {
            // Pins respect mHideMarkers; a null place list returns before the photo pins are
            // reached.
            mPOIS.get(i).setVisible(!mHideMarkers);
        }
        if (mMedias == null) return;
        for (GMarker marker : mMedias) marker.setVisible(!mHideMarkers);
    }
    private synchronized void hidePOIS() {
        if (mPOIS == null) return;

        for (int i = 0; i < mPOIS.size(); i++) {
            mPOIS.get(i).setVisible(false);
        }
        if (mMedias == null) return;
        for (GMarker marker : mMedias) marker.setVisible(false);
    }

    /**
     * Decides whether arrows need recomputing: the first call stores the camera as baseline and
     * returns true, later calls compare with that baseline, which moves only when a threshold is
     * crossed, so small drifts add up until one is exceeded.
     */
    private boolean mustUpdateArrows() {
        if (mTrail == null) return false;
        if (mOldCamera == null) {
            mOldCamera = mMap.getCameraPosition();
            return true;
        } else {
            GCameraPosition curCamera = this.mMap.getCameraPosition();

            double dzoom = Math.abs(mOldCamera.zoom - curCamera.zoom);
            double dtilt = Math.abs(mOldCamera.tilt - curCamera.tilt);

            // The rotation difference is wrapped through atan2: from 350 to 5 degrees, ra is -345
            // degrees, atan2 yields 15, above the 10-degree limit.
            double ra = Math.toRadians(curCamera.orientation - mOldCamera.orientation);
            double dorientation = Math.abs(Math.toDegrees(Math.atan2(Math.sin(ra), Math.cos(ra))));

            double dlat = Math.abs(mOldCamera.target.getLatitude() - curCamera.target.getLatitude());
            double dlon = Math.abs(mOldCamera.target.getLongitude() - curCamera.target.getLongitude());

            // Thresholds are half a zoom level, 10 degrees of tilt or rotation, or 0.0001 degrees
            // of target latitude or longitude.
            if (dzoom > 0.5 || dtilt > 10 || dorientation > 10 || dlat > .0001 || dlon > .0001) {
                mOldCamera = curCamera;
                return true;
            } else return false;
        }
    }



    @Override
    public void remove() {
        // Cancelling the timer drops a pending arrow computation before the listener is removed.
        if (mTrailFeaturesTimer != null) mTrailFeaturesTimer.cancel();
        mMap.removeListener(this);
        super.remove();
    }


    /**
     * Looks up the tag, then "all", then the first value in HashMap iteration order, which is
     * unspecified; an empty map yields null.
     */
    private String getLocalizedText(HashMap<String, String> values, String localizationTag) {
        String result = values.get(localizationTag);
        if (result == null) {
            result = values.get("all");
            if (result == null) {
                if ( values.values().toArray().length > 0) {
                    result = (String) values.values().toArray()[0];
                }
            }
        }

        return result;
    }
}
