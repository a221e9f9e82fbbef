/*
 * Adapts the library's GMap interface onto a Google Maps GoogleMap that a SupportMapFragment
 * delivers asynchronously, and turns the native map and touch-wrapper callbacks into GMapListener
 * events. Until the native map exists and the touch view reports its layout ready, calls that move
 * the camera or change the map type are queued as a method name, parameter classes and arguments.
 * onMapReady then replays them by reflection, in their original order, before telling listeners
 * the map is ready. Native markers, polylines and polygons are matched back to GVectorObject
 * entries by id, and a click on a non-clickable object is re-routed to a clickable marker near its
 * position. Zoom limits combine the base map's range with caller overrides and are enforced in
 * onCameraChange once a delayed readiness flag is set, while non-Google base map types are drawn
 * as a tile overlay over an empty native map.
 */
package com.fenvelin.libs.maps.impl.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraAnimation;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLocationSource;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.GOrientationSource;
import com.fenvelin.libs.maps.GProjection;
import com.fenvelin.libs.maps.NotYetSupportedException;
import com.fenvelin.libs.maps.anim.CameraAnimationFactory;
import com.fenvelin.libs.maps.impl.google.layers.GoogleOverlayFactory;
import com.fenvelin.libs.maps.impl.google.layers.GoogleTileOverlay;
import com.fenvelin.libs.maps.impl.google.layers.GoogleVectorOverlay;
import com.fenvelin.libs.maps.impl.google.maptypes.GoogleMapType;
import com.fenvelin.libs.maps.impl.google.markers.GoogleMarkerFactory;
import com.fenvelin.libs.maps.impl.google.ui.TouchWrapperListener;
import com.fenvelin.libs.maps.impl.google.ui.TouchableWrapper;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.layers.OverlayFactory;
import com.fenvelin.libs.maps.layers.TileLayer;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.maptypes.BaseMapType;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GPolygon;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.maps.markers.MarkerFactory;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.android.GeoUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implementation of the geo-lives map interface over Google Maps.
 */
public class FenvelinMapGoogle implements GMap, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, TouchWrapperListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener {

    /**
     * Passed as the request code of the Play services error dialog shown by warnGoogleMapError, so
     * the hosting activity can recognise the result of that dialog.
     */
    public static final int REQUEST_NO_GOOGLE_PLAY_SERVICES_AVAILABLE = 5679;
    /**
     * Error code handed to every listener's onMapError when Play services report a non-success
     * status.
     */
    public static final int ERROR_NO_GOOGLE_PLAY_SERVICES = 2000;
    /**
     * Overlays in stacking order, as kept by insertOverlay and removeOverlay; getOverlays returns
     * a copy of it and getOverlaysVector the live vector.
     */
    private Vector<BaseOverlay> mOverlays = new Vector<BaseOverlay>();
    /**
     * Lower zoom bound set by setMinZoomLevel; getMinZoomLevel uses it only when it is above the
     * base map's own minimum, so the default of zero leaves a non-negative minimum unchanged.
     */
    private float mMinZoomLevelOverride = 0.0f;
    /**
     * Upper zoom bound set by setMaxZoomLevel; getMaxZoomLevel uses it only when it is below the
     * base map's own maximum.
     */
    private float mMaxZoomLevelOverride = 30.0f;
    /**
     * Queue of deferred calls, each a map with the keys method, params and classes, filled while
     * isReady is false and emptied and set to null once onMapReady replays it.
     */
    private Vector<HashMap> mStartupExecutions = new Vector<HashMap>();
    /**
     * One-time guard, so the listener wiring, UI setup and replay in onMapReady run only once even
     * if onMapReady is called again.
     */
    private boolean mapReadyForwarded = false;
    private SupportMapFragment mMapFragment;
    /**
     * Null until the getMapAsync callback delivers the native map; while it is null, most getters
     * return neutral values and most setters return early or queue the call.
     */
    private GoogleMap mMapInstance;
    private Context mContext;
    private Vector<GMapListener> mListeners = new Vector<GMapListener>();
    /**
     * Objects searched by findElement, findPolyline and findPolygon, where each entry's unique ID
     * must equal the id of its native Google object; this class never adds to it and exposes it
     * through getMarkers.
     */
    private Vector<GVectorObject> mMarkers = new Vector<GVectorObject>();
    private GCameraAnimation mCurrentComplexAnimation = null;
    private boolean mCameraChangeZoomCorrectionEnabled = false;
    /**
     * Tile overlay that draws a non-Google base map type; it is null while a Google map type is
     * shown.
     */
    private TileOverlay mBackMapTileOverlay;
    /**
     * Created for the first non-Google map type and then reused, with setBaseMapType switching its
     * type; getMapType reads the current type back from it when the native type is MAP_TYPE_NONE.
     */
    private BackMapTileProvider mBackMapTileProvider;
    /**
     * Last known camera target, refreshed by goTo, onCameraChange and
     * onUpdateMapAfterUserInteraction.
     */
    private GLatLng mLastPosition;
    /**
     * Supplies both the touch state used to hold back camera events and the layout readiness that
     * isReady requires.
     */
    private TouchableWrapper mTouchView;
    private boolean mReady = false;
    private GLocationSource mLocationSource;
    private GOrientationSource mOrientationSource;
    private GoogleLocationSource mNativeLocationSource;
    private GoogleOrientationSource mNativeOrientationSource;
    /**
     * Target camera accumulated by animateContinuous. onCameraChange overwrites it with the actual
     * camera when it forwards a change, and clearAnimation or the end of a continuous animation
     * sets it to null, so the next call starts from the real camera.
     */
    private GCameraPosition mContinousPosition;


    private double oldZ;
    private PointF mOffsetBug;
    /**
     * Set 1500 ms after onMapReady has finished; until then onCameraChange neither clamps the zoom
     * nor notifies listeners.
     */
    private boolean mOnCameraChangeReadiness = false;
    /**
     * Last padding values from setPadding, kept so that animate can restore them after clearing
     * the padding for a targeted move.
     */
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    /**
     * mContext is the fragment's activity, so the fragment must be attached when this runs;
     * warnGoogleMapError later casts this context to Activity. Registering with the touch wrapper
     * routes touch and layout events here.
     */
    public FenvelinMapGoogle(SupportMapFragment mapFragment, TouchableWrapper touchView) {
        mMapFragment = mapFragment;
        mContext = mapFragment.getActivity();

        mMapInstance = null;

        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                GLog.d("FenvelinMapGoogle", "Async getMap() returns a Google Map!");
                mMapInstance = googleMap;
                // Delivering the map satisfies only one of the two conditions of isReady;
                // onMapReady returns early while the layout is not ready yet.
                FenvelinMapGoogle.this.onMapReady();
            }
        });

        mTouchView = touchView;
        mTouchView.setListener(this);

        mStartupExecutions = new Vector<HashMap>();
    }

    /**
     * When Play services give a non-zero status (zero means success), a non-cancelable error
     * dialog for that status is shown over the activity and listeners receive
     * ERROR_NO_GOOGLE_PLAY_SERVICES; otherwise they receive the code 1000.
     */
    private void warnGoogleMapError() {
        int error = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (error != 0) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(error, (Activity) mContext, REQUEST_NO_GOOGLE_PLAY_SERVICES_AVAILABLE);
            dialog.setCancelable(false);
            dialog.show();
            for (GMapListener l : mListeners) {
                l.onMapError(ERROR_NO_GOOGLE_PLAY_SERVICES);
            }
        } else {
            for (GMapListener l : mListeners) {
                l.onMapError(1000);
            }
        }
    }

    @Override
    public Object getNative() {
        return mMapInstance;
    }

    @Override
    public BBOX getBBOX() {
        // Without a native map an all-zero box is returned instead of null, so callers can read it
        // directly.
        if (mMapInstance == null) return new BBOX(0, 0, 0, 0);
        return GoogleConverter.BBOXFromLatLngBounds(mMapInstance.getProjection().getVisibleRegion().latLngBounds);
    }

    @Override
    public GLatLng getCenter() {
        if (mMapInstance == null) return new GLatLng(0, 0);
        return GoogleConverter.GLatLngFromLatLng(mMapInstance.getCameraPosition().target);
    }

    /**
     * Effective minimum zoom: the native map's minimum for Google map types, otherwise the custom
     * type's own minimum, raised to mMinZoomLevelOverride when that is larger. Example: a native
     * minimum of 2 with an override of 5 gives 5, and an override of 0 gives 2.
     */
    @Override
    public double getMinZoomLevel() {
        if (mMapInstance == null) return 0;
        double gZ;
        if (getMapType() instanceof GoogleMapType) {
            gZ = mMapInstance.getMinZoomLevel();
        } else {
            gZ = getMapType().getMinZoomLevel();
        }
        if (mMinZoomLevelOverride > gZ) {
            gZ = mMinZoomLevelOverride;
        }
        return gZ;
    }

    @Override
    public void setMinZoomLevel(double z) {
        // Without a native map the override is not recorded at all, and the call is not deferred
        // either.
        if (mMapInstance == null) return;
        mMinZoomLevelOverride = (float) z;
        // Pulls the camera in when the new floor is above the current zoom; for example, zoom 3
        // with a new minimum of 5 moves to zoom 5.
        if (getZoom() < getMinZoomLevel()) {
            setZoom(getMinZoomLevel());
        }
    }

    /**
     * Mirror of getMinZoomLevel: the base maximum is lowered to mMaxZoomLevelOverride when that is
     * smaller, so a native 21 with an override of 18 gives 18.
     */
    @Override
    public double getMaxZoomLevel() {
        if (mMapInstance == null) return 0;
        double mX;
        if (getMapType() instanceof GoogleMapType) {
            mX = mMapInstance.getMaxZoomLevel();
        } else {
            mX = getMapType().getMaxZoomLevel();
        }
        if (mMaxZoomLevelOverride < mX) {
            mX = mMaxZoomLevelOverride;
        }
        return mX;
    }

    @Override
    public void setMaxZoomLevel(double z) {
        if (mMapInstance == null) return;
        mMaxZoomLevelOverride = (float) z;
        // Zooms out when the current zoom exceeds the new ceiling; for example, zoom 19 with a new
        // maximum of 18 moves to 18.
        if (getZoom() > getMaxZoomLevel()) {
            setZoom(getMaxZoomLevel());
        }
    }

    /**
     * Switches between native Google map types and custom base map types. Deferred calls are
     * stored with the declared class BaseMapType, because the argument's runtime class can differ
     * from it and the reflective lookup needs this method's exact parameter type.
     */
    @Override
    public void setMapType(BaseMapType mapType) {
        if (!isReady()) {
            GLog.d("FenvelinMapGoogle", "Map is not ready, storing the call...");
            storeMethodCallWithClasses("setMapType", new Class[]{BaseMapType.class}, mapType);
            return;
        }
        // Google types map onto the native constants, and any leftover custom tile overlay is
        // removed so it does not cover the native imagery.
        if (mapType instanceof GoogleMapType) {
            GoogleMapType maptype = (GoogleMapType) mapType;
            if (maptype == GoogleMapType.ROADMAP) {
                mMapInstance.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (maptype == GoogleMapType.SATELLITE) {
                mMapInstance.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (maptype == GoogleMapType.SATELLITE) {
                mMapInstance.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (maptype == GoogleMapType.HYBRID) {
                mMapInstance.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (maptype == GoogleMapType.TERRAIN) {
                mMapInstance.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
            if (mBackMapTileOverlay != null) {
                mBackMapTileOverlay.remove();
                mBackMapTileOverlay = null;
            }
        } else {
            // Custom types blank the native imagery and draw the base map through a tile overlay;
            // the previous overlay is removed first, so only one such overlay exists at a time.
            mMapInstance.setMapType(GoogleMap.MAP_TYPE_NONE);
            if (mBackMapTileOverlay != null) {
                mBackMapTileOverlay.remove();
                mBackMapTileOverlay = null;
            }
            if (mBackMapTileProvider == null) {
                mBackMapTileProvider = new BackMapTileProvider(mapType);
            } else {
                mBackMapTileProvider.setBaseMapType(mapType);
            }
            TileOverlayOptions opts = new TileOverlayOptions().tileProvider(mBackMapTileProvider);
            mBackMapTileOverlay = mMapInstance.addTileOverlay(opts);
            // z-index 0 keeps the base map tiles at the bottom, and with fade-in off tiles appear
            // as soon as they load.
            mBackMapTileOverlay.setZIndex(0);
            mBackMapTileOverlay.setFadeIn(false);
        }
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public Class getBaseClass() {
        return FenvelinMapGoogle.class;
    }

    /**
     * Boxed overload that deferred zoom calls are replayed against. storeMethodCall records the
     * runtime class Double, and because this method is private the replay reaches it through the
     * getDeclaredMethod fallback of execWithClasses.
     */
    private void setZoom(final Double z) {
        if (!isReady()) {
            GLog.d("FenvelinMapGoogle", "Map is not ready, storing the call...");
            storeMethodCall("setZoom", z);
            return;
        }

        final double fZ = z;

        // The move is instant, and the resulting zoom is still subject to the clamping in
        // onCameraChange.
        mMapInstance.moveCamera(CameraUpdateFactory.zoomTo((float) fZ));
    }


    /**
     * Boxes the value so that immediate and deferred calls both go through the same private
     * overload.
     */
    @Override
    public void setZoom(double z) {
        setZoom(Double.valueOf(z));
    }

    /**
     * Current Zoom
     *
     * @return zoom value
     */
    @Override
    public double getZoom() {
        if (mMapInstance == null) return 0;
        return mMapInstance.getCameraPosition().zoom;
    }

    /**
     * Get Current MapType
     *
     * @return the map type
     */
    @Override
    public BaseMapType getMapType() {
        // Translates the native type constant back to a map type. For MAP_TYPE_NONE it returns the
        // custom type held by the back-map tile provider, and any unlisted constant gives null.
        if (mMapInstance == null) return null;
        int type = mMapInstance.getMapType();
        switch (type) {
            case GoogleMap.MAP_TYPE_HYBRID:
                return GoogleMapType.HYBRID;
            case GoogleMap.MAP_TYPE_NONE:
                return mBackMapTileProvider.getBaseMapType();
            case GoogleMap.MAP_TYPE_NORMAL:
                return GoogleMapType.ROADMAP;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return GoogleMapType.SATELLITE;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return GoogleMapType.TERRAIN;
            default:
                break;
        }
        return null;
    }

    /**
     * Add a new Overlay to the map view
     *
     * @param o the overlay to be added
     */
    @Override
    public void addOverlay(BaseOverlay o) {
        // Appending means inserting at the current size, so the new overlay ends up last in
        // mOverlays.
        insertOverlay(o, mOverlays.size());
    }

    /**
     * Inserts a new Overlay to the map view at the desired position
     *
     * @param o the overlay to be added
     */
    @Override
    public void insertOverlay(BaseOverlay o, int index) {
        // Without a native map the overlay is neither attached nor recorded. The index follows
        // Vector.insertElementAt, so an index above the current size throws.
        if (mMapInstance == null) return;
        if (o instanceof TileLayer) {
            TileLayer tl = (TileLayer) o;
            mOverlays.insertElementAt(o, index);
            tl.setMap(this);
        } else if (o instanceof VectorLayer) {
            VectorLayer vl = (VectorLayer) o;
            GoogleVectorOverlay nativeV = (GoogleVectorOverlay) vl.getNative();
            GLog.d(this, "Push " + vl.getMarkers().size() + " elements into " + vl.getName());
            // Every marker of a vector layer is attached to this map before the layer itself is
            // recorded and attached.
            for (int i = 0; i < vl.getMarkers().size(); i++) {
                vl.getMarkers().get(i).setMap(this);
            }
            mOverlays.insertElementAt(o, index);
            vl.setMap(this);
        } else {
            // Only tile and vector layers are handled; any other overlay type raises
            // NotYetSupportedException.
            throw new NotYetSupportedException();
        }
    }

    /**
     * Remove the desired overlay from the map view
     *
     * @param o
     */
    @Override
    public void removeOverlay(BaseOverlay o) {
        // Reverse of insertOverlay: detaches the overlay and forgets it, and silently does nothing
        // when there is no native map.
        if (mMapInstance == null) return;
        if (o instanceof TileLayer) {
            TileLayer tl = (TileLayer) o;
            GoogleTileOverlay nativeT = (GoogleTileOverlay) tl.getNative();
            // The native tile overlay is removed from the map and the wrapper's reference cleared
            // before the layer is dropped from the list and detached.
            TileOverlay to = (TileOverlay) nativeT.getNative();
            to.remove();
            nativeT.setTileOverlay(null);

            mOverlays.remove(o);
            tl.setMap(null);
        } else if (o instanceof VectorLayer) {
            VectorLayer vl = (VectorLayer) o;
            GoogleVectorOverlay nativeV = (GoogleVectorOverlay) vl.getNative();
            GLog.d(this, "Remove " + vl.getMarkers().size() + " elements that was in " + vl.getName());
            // Each marker of the vector layer is detached before the layer itself.
            for (int i = 0; i < vl.getMarkers().size(); i++) {
                vl.getMarkers().get(i).setMap(null);
            }
            mOverlays.remove(o);
            vl.setMap(null);
        } else {
            throw new NotYetSupportedException();
        }
    }

    /**
     * Remove a Overlay from the map view
     *
     * @param index
     */
    @Override
    public void removeOverlayAt(int index) {
        // Vector.get throws when the index is out of range.
        removeOverlay(mOverlays.get(index));
    }

    /**
     * List of all overlays
     *
     * @return the overlays
     */
    @Override
    public BaseOverlay[] getOverlays() {
        // Returns a copy, so changes to the returned array do not affect mOverlays.
        BaseOverlay[] array = new BaseOverlay[mOverlays.size()];
        return mOverlays.toArray(array);
    }

    @Deprecated
    public Vector<BaseOverlay> getOverlaysVector() {
        // Live vector, unlike getOverlays; changes made through it bypass the attach and detach
        // steps of insertOverlay and removeOverlay.
        return mOverlays;
    }

    @Override
    public void setCenter(GLatLng center) {
        goTo(center);
    }

    @Override
    public void goTo(final GLatLng p) {
        // Queued until isReady. The recorded parameter class is the argument's runtime class, so
        // the replay looks up goTo with exactly that class.
        if (!isReady()) {
            GLog.d("FenvelinMapGoogle", "Map is not ready, storing the call...");
            storeMethodCall("goTo", p);
            return;
        }

        LatLng ll = new LatLng(p.getLatitude(), p.getLongitude());
        // Instant move that keeps the current zoom, tilt and bearing.
        mMapInstance.moveCamera(CameraUpdateFactory.newLatLng(ll));
        mLastPosition = p;
    }

    @Override
    public void goTo(final GLatLng p, final double z) {
        // Queued as two calls, goTo and then setZoom, which replay in that order; the zoom is
        // boxed to Double and replayed against the private setZoom(Double).
        if (!isReady()) {
            storeMethodCall("goTo", p);
            storeMethodCall("setZoom", z);
            return;
        }


        LatLng ll = new LatLng(p.getLatitude(), p.getLongitude());
        mMapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, (float) z));
        mLastPosition = p;

    }

    @Override
    public void goTo(BBOX bbox) {
        // Defaults to fitting the zoom, with a padding of 20 density-independent pixels converted
        // to screen pixels.
        goTo(bbox, true, DPI.toPixels(20));
    }

    @Override
    public void goTo(BBOX bbox, boolean fitZoom, int padding) {
        if (!isReady()) {
            // Stored with the explicit primitive classes boolean and int so that the replay finds
            // this overload; Method.invoke unboxes the stored boxed arguments.
            storeMethodCallWithClasses("goTo", new Class[]{BBOX.class, boolean.class, int.class}, bbox, fitZoom, padding);
            return;
        }

        // The box's y values are latitudes and its x values longitudes, which gives the south-west
        // and north-east corners.
        LatLng sw = new LatLng(bbox.ymin, bbox.xmin);
        LatLng ne = new LatLng(bbox.ymax, bbox.xmax);

        LatLngBounds bounds = new LatLngBounds(sw, ne);
        // A bounds update with padding needs the map view laid out, which the layout condition of
        // isReady ensures before this line runs.
        mMapInstance.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        mLastPosition = getCameraPosition().target;
        // Fitting truncates the zoom to a whole level, which only zooms out, so the whole box
        // stays visible; for example, 12.7 becomes 12.
        if (fitZoom)
            setZoom((int) getZoom());
    }


    @Override
    public void animate(final GCameraAnimation anim) {
        //Not Yet Supported
    }

    @Override
    public void animate(GCameraPosition position, long time) {
        // Deferred with the explicit classes GCameraPosition and long; the replay passes a boxed
        // Long, which invoke unboxes.
        if (!isReady()) {
            storeMethodCallWithClasses("animate", new Class[]{GCameraPosition.class, long.class}, position, time);
            return;
        }

        // A bounding box takes precedence over every other field. It uses a fixed padding of 10
        // pixels and the duration in milliseconds narrowed to int.
        if (position.bbox != null) {
            LatLngBounds bounds = GoogleConverter.LatLngBoundsFromBBOX(position.bbox);
            mMapInstance.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10), (int) time, null);
        } else {
            // With an explicit target, padding is cleared around the animateCamera call and then
            // set back from the values last passed to setPadding; if setPadding was never called,
            // that restore is all zeros.
            boolean needReset = position.target != null;
            if (needReset) {
                mMapInstance.setPadding(0, 0, 0, 0);
            }
            CameraPosition p = mergeCameraPosition(position);
            mMapInstance.animateCamera(CameraUpdateFactory.newCameraPosition(p), (int) time, null);
            if (needReset) {
                mMapInstance.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }

        }

    }

    /**
     * Builds a native camera from the current one and overrides only the fields that are set: a
     * NaN orientation, tilt or zoom and a null target keep the current value. Example: with
     * current zoom 10 and bearing 30, a position with only zoom 14 set gives zoom 14 and bearing
     * 30.
     */
    private CameraPosition mergeCameraPosition(GCameraPosition position) {
        CameraPosition.Builder b = CameraPosition.builder(mMapInstance.getCameraPosition());
        if (!Double.isNaN(position.orientation)) {
            b.bearing((float) position.orientation);
        }
        if (!Double.isNaN(position.tilt)) {
            b.tilt((float) position.tilt);
        }
        if (!Double.isNaN(position.zoom)) {
            b.zoom((float) position.zoom);
        }
        if (position.target != null) {
            b.target(GoogleConverter.LatLngFromGLatLng(position.target));
        }
        CameraPosition p = b.build();
        return p;
    }

    @Override
    public MarkerFactory getMarkerFactory() {
        // Creates a new factory per call, bound to the native map as it is now; before the map
        // arrives, that map is null.
        return new GoogleMarkerFactory(mMapInstance);
    }

    @Override
    public CameraAnimationFactory getCameraAnimationFactory() {
        throw new NotYetSupportedException();
    }

    @Override
    public OverlayFactory getOverlayFactory() {
        // Like getMarkerFactory, this creates a new factory per call over the current native map,
        // which is null before the map arrives.
        return new GoogleOverlayFactory(mMapInstance);
    }

    /**
     * Perform a 1 step zoom in to the map view
     */
    @Override
    public void zoomIn() {
        zoomStep(1);

    }

    /**
     * Perform a 1 step zoom out to the map view
     */
    @Override
    public void zoomOut() {
        zoomStep(-1);
    }

    /**
     * Rounds the current zoom to the nearest level before adding the step, whose fraction is
     * dropped. Zoom 12.6 with step 1 gives 13 + 1 = 14, and step -1.5 counts as -1, giving 12.
     */
    @Override
    public void zoomStep(double step) {
        if (!isReady()) {
            storeMethodCallWithClasses("zoomStep", new Class[]{double.class}, step);
            return;
        }

        int v = Math.round((float) getZoom()) + (int) step;
        // The move is instant; the resulting zoom is not clamped here but by onCameraChange once
        // that is active.
        mMapInstance.moveCamera(CameraUpdateFactory.zoomTo(v));
    }

    @Override
    public void zoomTo(double zoom) {
        setZoom(zoom);
    }

    /**
     * Replaces only the tilt of the current camera; deferred calls are stored with the primitive
     * class double.
     */
    @Override
    public void setTilt(final double tilt) {
        if (!isReady()) {
            storeMethodCallWithClasses("setTilt", new Class[]{double.class}, tilt);
            return;
        }

        CameraPosition p = mMapInstance.getCameraPosition();
        p = new CameraPosition.Builder(p).tilt((float) tilt).build();
        mMapInstance.moveCamera(CameraUpdateFactory.newCameraPosition(p));
    }

    @Override
    public double getTilt() {
        if (mMapInstance == null) return 0;
        if (Float.valueOf(mMapInstance.getCameraPosition().tilt) == null) {
            return 0;
        } else {
            return mMapInstance.getCameraPosition().tilt;
        }
    }

    /**
     * Changes only the bearing, keeping the current target, zoom and tilt; deferred calls are
     * stored with the primitive class double.
     */
    @Override
    public void setOrientation(double orientation) {

        if (!isReady()) {
            storeMethodCallWithClasses("setOrientation", new Class[]{double.class}, orientation);
            return;
        }
        CameraPosition p = mMapInstance.getCameraPosition();
        LatLng t = p.target;
        p = new CameraPosition.Builder(p).bearing((float) orientation).target(t).build();
        mMapInstance.moveCamera(CameraUpdateFactory.newCameraPosition(p));
    }

    @Override
    public double getOrientation() {
        if (mMapInstance == null) return 0;
        return mMapInstance.getCameraPosition().bearing;
    }

    @Override
    public GCameraPosition getCameraPosition() {
        // Returns null exactly when there is no native map, and onMapTouched relies on that.
        // Otherwise every field is set, so the result can be passed to mergeCameraPosition
        // unchanged.
        if (mMapInstance == null) return null;
        GCameraPosition p = new GCameraPosition();
        p.orientation = getOrientation();
        p.tilt = getTilt();
        p.zoom = getZoom();
        p.target = getCenter();

        return p;
    }

    /**
     * Applies a partial camera instantly through mergeCameraPosition, where unset fields keep
     * their current values.
     */
    @Override
    public void setCameraPosition(GCameraPosition newPosition) {
        if (!isReady()) {
            storeMethodCall("setCameraPosition", newPosition);
            return;
        }

        CameraPosition p = mergeCameraPosition(newPosition);
        mMapInstance.moveCamera(CameraUpdateFactory.newCameraPosition(p));
    }

    @Override
    public void addListener(GMapListener mapListener) {
        // Listeners are notified in the order they were added, and a listener added twice is
        // called twice.
        mListeners.add(mapListener);
    }

    @Override
    public void removeListener(GMapListener mapListener) {
        // Vector.remove drops only the first occurrence of the listener.
        mListeners.remove(mapListener);
    }

    public Vector<GVectorObject> getMarkers() {
        return mMarkers;
    }

    /**
     * Linear search that matches the native marker id against each object's unique ID. It returns
     * null when none matches, which the click and drag callbacks treat as a marker that exists
     * only natively.
     */
    public GVectorObject findElement(Marker m) {
        String id = m.getId();
        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).getUniqueID().equals(id)) {
                return mMarkers.get(i);
            }
        }
        return null;
    }

    /**
     * Same id matching for polylines; polylines not registered in mMarkers give null.
     */
    public GVectorObject findPolyline(Polyline p) {
        String id = p.getId();
        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).getUniqueID().equals(id)) {
                return mMarkers.get(i);
            }
        }
        return null;
    }

    /**
     * Same id matching for polygons; polygons not registered in mMarkers give null.
     */
    public GVectorObject findPolygon(Polygon p) {
        String id = p.getId();
        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).getUniqueID().equals(id)) {
                return mMarkers.get(i);
            }
        }
        return null;
    }

    /**
     * Hit test used for long clicks and re-routed clicks. It returns the first clickable GMarker
     * in list order whose distance from the point is under 30 density-independent pixels expressed
     * in meters, which is not necessarily the nearest one. Because only clickable GMarkers are
     * returned, the private onMarkerClick re-routes at most once.
     */
    private GVectorObject findElement(LatLng position) {
        float dp = mMapFragment.getActivity().getResources().getDisplayMetrics().density;

        for (int i = 0; i < mMarkers.size(); i++) {
            GVectorObject o = mMarkers.get(i);
            if (o instanceof GMarker) {
                GMarker m = (GMarker) o;
                if (!m.isClickable()) continue;
                String id = m.getUniqueID();
                LatLng p = GoogleConverter.LatLngFromGLatLng(m.getPosition());
                double dst = GeoUtils.distanceBetween(p.latitude, p.longitude, position.latitude, position.longitude);
                // The threshold in meters is meters per pixel times 30 dp in pixels; for example,
                // density 2 and 1.5 m per pixel give 1.5 × 60 = 90 m.
                double threshold = getProjection().metersPerPixel() * (30D * dp);
                if (dst < threshold) {
                    return m;
                }
            }
        }
        return null;
    }

    @Override
    public void onMapLongClick(LatLng p) {
        // A long press near a clickable marker becomes a marker long click; anywhere else,
        // listeners get the map coordinate.
        GVectorObject o = findElement(p);
        if (o == null) {
            for (GMapListener l : mListeners) {
                l.onMapLongClick(GoogleConverter.GLatLngFromLatLng(p));
            }
        } else {
            for (GMapListener l : mListeners) {
                l.onMarkerLongClick(o);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        for (GMapListener l : mListeners) {
            l.onMapLoaded();
        }
    }


    @Override
    public void onMapClick(LatLng p) {
        for (GMapListener l : mListeners) {
            l.onMapClick(GoogleConverter.GLatLngFromLatLng(p));
        }
    }

    @Override
    public void onInfoWindowClick(Marker m) {
        // Markers not registered in mMarkers are passed on as native markers. Registered ones
        // produce an info window click followed by a trigger, in that order for each listener.
        GVectorObject o = findElement(m);
        if (o == null) {
            for (GMapListener l : mListeners) {
                l.onNativeInfoWindowClick(m);
            }
        } else {
            for (GMapListener l : mListeners) {
                l.onInfoWindowClick(o);
                l.onMarkerTrigger(o);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker m) {
        // For an unregistered marker, listeners get the native marker and false is returned, which
        // leaves the Google map's default handling in place; registered markers go through the
        // shared dispatcher.
        GVectorObject o = findElement(m);
        if (o == null) {
            for (GMapListener l : mListeners) {
                l.onNativeMarkerClick(m);
            }
            return false;
        } else {
            return onMarkerClick(o, null);
        }
    }

    /**
     * Shared click dispatcher for markers, lines and polygons. The boolean follows the Google
     * click contract: false lets the map run its default marker handling, and true consumes the
     * click. source is the object first clicked when this call is a re-route.
     */
    private boolean onMarkerClick(GVectorObject o, GVectorObject source) {
        // The re-route found no clickable marker. A marker source is turned into a plain map click
        // at its position, line and polygon sources produce nothing, and in either case the click
        // is consumed.
        if (o == null) {
            if (source != null) {
                if (source instanceof GMarker) {
                    GMarker m = (GMarker) source;
                    onMapClick(GoogleConverter.LatLngFromGLatLng(m.getPosition()));
                }
            }
            return true;
        } else {
            if (o instanceof GMarker) {
                GMarker m = (GMarker) o;
                // A non-clickable marker hands the click to a clickable marker near its position
                // and passes itself as the source.
                if (!m.isClickable()) {
                    return onMarkerClick(findElement(GoogleConverter.LatLngFromGLatLng(m.getPosition())), m);
                }
                for (GMapListener l : mListeners) {
                    l.onMarkerClick(o);
                }
                // Without a callout the trigger fires at once; with one, it fires later from
                // onInfoWindowClick.
                if (!m.isCalloutEnabled()) {
                    for (GMapListener l : mListeners) {
                        l.onMarkerTrigger(o);
                    }
                }
                // Auto-pan markers return false so the map handles the click itself; other markers
                // show their callout here and consume the click.
                if (m.isAutoPan()) {
                    return false;
                } else {
                    if (m.isCalloutEnabled()) {
                        m.showCallout();
                    }
                    return true;
                }
            } else if (o instanceof GLine) {
                GLine l = (GLine) o;
                // A line without an attached marker leaves the click to the map.
                if (l.getMarker() == null) {
                    return false;
                }
                if (!l.isClickable()) {
                    // The re-route uses the position of the line's marker.
                    return onMarkerClick(findElement(GoogleConverter.LatLngFromGLatLng(l.getMarker().getPosition())), l);
                }
                for (GMapListener li : mListeners) {
                    li.onMarkerClick(o);
                }
                if (!l.getMarker().isCalloutEnabled()) {
                    for (GMapListener li : mListeners) {
                        li.onMarkerTrigger(o);
                    }
                }
                // Unlike plain markers, auto-pan lines show their callout here before returning
                // false.
                if (l.getMarker().isAutoPan()) {
                    if (l.getMarker().isCalloutEnabled()) {
                        l.getMarker().showCallout();
                    }
                    return false;
                } else {
                    if (l.getMarker().isCalloutEnabled()) {
                        l.getMarker().showCallout();
                    }
                    return true;
                }

            } else if (o instanceof GPolygon) {
                GPolygon p = (GPolygon) o;
                // A polygon without its own marker falls back to a parent polygon; if there is no
                // such parent, the click is left to the map.
                if (p.getMarker() == null) {
                    if (p.getParent() == null) {
                        return false;
                    }
                    if (p.getParent() instanceof GPolygon) {
                        p = (GPolygon) p.getParent();
                    } else {
                        return false;
                    }
                }
                // From here on p may be the parent, so clickability, re-routing and the callout
                // use the parent, while listeners still receive the polygon originally clicked, o.
                if (!p.isClickable()) {
                    return onMarkerClick(findElement(GoogleConverter.LatLngFromGLatLng(p.getMarker().getPosition())), p);
                }
                for (GMapListener li : mListeners) {
                    li.onMarkerClick(o);
                }
                if (!p.getMarker().isCalloutEnabled()) {
                    for (GMapListener li : mListeners) {
                        li.onMarkerTrigger(o);
                    }
                }
                if (p.getMarker().isAutoPan()) {
                    if (p.getMarker().isCalloutEnabled()) {
                        p.getMarker().showCallout();
                    }
                    return false;
                } else {
                    if (p.getMarker().isCalloutEnabled()) {
                        p.getMarker().showCallout();
                    }
                    return true;
                }
            }
        }
        // Reached for objects that are neither markers, lines nor polygons.
        return false;
    }

    @Override
    public void onMarkerDrag(Marker m) {
        // Drag events of unregistered markers are dropped; the same holds for drag start and drag
        // end.
        GVectorObject o = findElement(m);
        if (o == null) return;
        for (GMapListener l : mListeners) {
            l.onMarkerDrag(o);
        }

    }

    @Override
    public void onMarkerDragEnd(Marker m) {
        GVectorObject o = findElement(m);
        if (o == null) return;
        for (GMapListener l : mListeners) {
            l.onMarkerDragEnd(o);
        }

    }

    @Override
    public void onMarkerDragStart(Marker m) {
        GVectorObject o = findElement(m);
        if (o == null) return;
        for (GMapListener l : mListeners) {
            l.onMarkerDragStart(o);
        }

    }

    @Override
    public void onMyLocationChange(Location l) {
        for (GMapListener ml : mListeners) {
            ml.onGPSLocationChange(l);
        }

    }

    /**
     * Central camera callback. Once mOnCameraChangeReadiness is set, it first enforces the zoom
     * range; it then records the last target and forwards a GCameraPosition to listeners unless
     * the map is being touched.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Keep the zoom inside the allowed range
        if (mOnCameraChangeReadiness) {
            // An out-of-range zoom is corrected with an instant zoom move and the method returns,
            // so this position is never forwarded; for example, zoom 20 with a maximum of 18 moves
            // to 18.
            if (cameraPosition.zoom > getMaxZoomLevel()) {
                setZoom(getMaxZoomLevel());
                return;
            }
            if (cameraPosition.zoom < getMinZoomLevel()) {
                setZoom(getMinZoomLevel());
                return;
            }
        }

        // Recorded from the live camera even while the map is touched or before readiness.
        mLastPosition = GoogleConverter.GLatLngFromLatLng(mMapInstance.getCameraPosition().target);

        // While a finger is on the map nothing is forwarded and mContinousPosition keeps its
        // value; onUpdateMapAfterUserInteraction reports the interaction instead.
        if (mTouchView.isMapTouched()) return;

        GCameraPosition p = new GCameraPosition();
        p.orientation = cameraPosition.bearing;
        p.tilt = cameraPosition.tilt;
        p.target = GoogleConverter.GLatLngFromLatLng(cameraPosition.target);
        p.zoom = cameraPosition.zoom;
        // The actual camera replaces the accumulated continuous target, so the next
        // animateContinuous builds on where the map really is.
        mContinousPosition = p;

        GLog.d("MapFragment", "Lib:: " + cameraPosition.zoom + " =?= " + getMinZoomLevel());

        // Before the delayed readiness flag is set, camera changes update state but reach no
        // listener.
        if (mOnCameraChangeReadiness) {
            for (GMapListener l : mListeners) {
                l.onCameraChange(p);
            }
        }
    }

    /**
     * Wraps the given source in a native adapter and registers it with the map, removing the
     * previous adapter first. Without a native map nothing is stored, and getLocationSource keeps
     * its old value.
     */
    @Override
    public void setLocationSource(GLocationSource src) {
        if (mMapInstance == null) return;
        mLocationSource = src;
        if (mNativeLocationSource != null) {
            mNativeLocationSource.remove();
        }
        mNativeLocationSource = new GoogleLocationSource(mMapInstance, mLocationSource);
        mMapInstance.setLocationSource(mNativeLocationSource);
    }

    /**
     * Same replacement for orientation. The adapter receives the native map directly and is not
     * registered through a map setter here.
     */
    @Override
    public void setOrientationSource(GOrientationSource src) {
        if (mMapInstance == null) return;
        mOrientationSource = src;
        if (mNativeOrientationSource != null) {
            mNativeOrientationSource.remove();
        }
        mNativeOrientationSource = new GoogleOrientationSource(mMapInstance, mOrientationSource);
    }

    @Override
    public GLocationSource getLocationSource() {
        return mLocationSource;
    }

    @Override
    public GOrientationSource getOrientationSource() {
        return mOrientationSource;
    }

    @Override
    public void clearAnimation() {
        if (mMapInstance == null) return;
        // Stops any running complex animation and the native camera animation, then drops the
        // continuous target so that the next animateContinuous starts from the real camera.
        if (mCurrentComplexAnimation != null) mCurrentComplexAnimation.stop();
        mMapInstance.stopAnimation();

        mContinousPosition = null;

    }

    /**
     * The three animation-mode methods all throw UnsupportedOperationException.
     */
    @Override
    public void startAnimationMode() {
        throw new UnsupportedOperationException("Not Yet Implemented");
    }

    @Override
    public void stopAnimationMode() {
        throw new UnsupportedOperationException("Not Yet Implemented");
    }

    @Override
    public boolean isInAnimationMode() {
        throw new UnsupportedOperationException("Not Yet Implemented");
    }

    /**
     * Accumulates partial camera targets. Each call merges its set fields (non-NaN numbers,
     * non-null target) into mContinousPosition, starting from the current camera when nothing is
     * pending, and animates to the result over 500 ms. Example: a call with target A, followed
     * before it finishes by a call with only orientation 90, animates to A with bearing 90,
     * because the pending target is still held.
     */
    @Override
    public void animateContinuous(GCameraPosition p) {
        if (mMapInstance == null) return;
        if (mContinousPosition == null) {
            mContinousPosition = getCameraPosition();
        }
        if (!Double.isNaN(p.orientation)) {
            mContinousPosition.orientation = p.orientation;
        }

        if (p.target != null) {
            mContinousPosition.target = p.target;
        }

        if (!Double.isNaN(p.tilt)) {
            mContinousPosition.tilt = p.tilt;
        }

        if (!Double.isNaN(p.zoom)) {
            mContinousPosition.zoom = p.zoom;
        }

        if (mContinousPosition.target == null) return;


        final GoogleMap map = mMapInstance;


        // The camera is built from scratch from the accumulated values; every field is set,
        // because the pending position starts as a full copy of the camera.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(GoogleConverter.LatLngFromGLatLng(mContinousPosition.target)).bearing((float) mContinousPosition.orientation).tilt((float) mContinousPosition.tilt).zoom((float) mContinousPosition.zoom).build());
        GoogleMap.CancelableCallback cancelable = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // On completion the pending target is cleared, so the next call starts again from
                // the actual camera. A cancelled animation keeps it, so a following call continues
                // toward the interrupted goal.
                synchronized (mContinousPosition) {
                    mContinousPosition = null;
                }
            }

            @Override
            public void onCancel() {
            }
        };

        map.animateCamera(update, 500, cancelable);
    }

    /**
     * This method is called when the user start touching the map
     */
    @Override
    public void onStartUserInteraction() {
        for (GMapListener l : mListeners) {
            l.onUserStartInteractionOnMap();
        }

    }

    /**
     * This method is called when the user stop touching the map
     */
    @Override
    public void onEndUserInteraction() {
        for (GMapListener l : mListeners) {
            l.onUserEndInteractionOnMap();
        }
    }

    /**
     * This method is called as soon as the map position could be updated after an interaction
     */
    @Override
    public void onUpdateMapAfterUserInteraction() {
        for (GMapListener l : mListeners) {
            // Listeners receive the current touch state with the notification; afterwards the last
            // target is refreshed from the live camera, if a native map exists.
            l.onUserInteractionOnMap(mTouchView.isMapTouched());
        }
        if (mMapInstance != null) {
            mLastPosition = GoogleConverter.GLatLngFromLatLng(mMapInstance.getCameraPosition().target);
            GLog.v("camera", "onUpdateMapAfterUserInteraction: " + mLastPosition.getLatitude() + "," + mLastPosition.getLongitude());
        }
    }

    /**
     * Ready means the native map has been delivered and the touch wrapper reports its layout done;
     * calls that move the camera or change the type are queued until then.
     */
    @Override
    public boolean isReady() {
        return mMapInstance != null && mTouchView.isMapLayoutReady();
    }

    @Override
    public boolean isUsable() {
        // Weaker than isReady: only the native map is required, not the layout.
        return mMapInstance != null;
    }

    /**
     * Called when the map instance may have become ready
     */
    @Override
    public void onMapReady() {
        GLog.d("FenvelinMapGoogle", "Looking for map readiness... Map is ready ? " + (isReady() ? "true" : "false"));
        // The full setup runs only once, when both readiness conditions hold. A call made earlier
        // returns here, so the method must be called again once the layout is ready.
        if (!isReady()) {
            return;
        }
        if (mapReadyForwarded) return;
        // Native callbacks are attached only now, so no click, camera or drag event reaches
        // listeners before readiness.
        mMapInstance.setOnCameraChangeListener(this);
        mMapInstance.setOnInfoWindowClickListener(this);
        mMapInstance.setOnMapClickListener(this);
        mMapInstance.setOnMapLoadedCallback(this);
        mMapInstance.setOnMapLongClickListener(this);
        mMapInstance.setOnMarkerDragListener(this);
        mMapInstance.setOnMyLocationChangeListener(this);
        mMapInstance.setOnMarkerClickListener(this);
        mMapInstance.setOnPolylineClickListener(this);
        mMapInstance.setOnPolygonClickListener(this);

        if (mMapInstance == null) {
            warnGoogleMapError();
            return;
        }
        // These UI settings are applied once, at readiness; afterwards only the gesture setters
        // change the map's UI settings.
        mMapInstance.setMyLocationEnabled(false);
        mMapInstance.getUiSettings().setMyLocationButtonEnabled(false);
        mMapInstance.getUiSettings().setZoomControlsEnabled(false);
        mMapInstance.getUiSettings().setCompassEnabled(false);
        mMapInstance.getUiSettings().setMapToolbarEnabled(false);
        mMapInstance.setBuildingsEnabled(false);
        mMapInstance.setIndoorEnabled(false);


        // Timer runs this task on its own background thread, not the main thread, 500 ms later.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                mCameraChangeZoomCorrectionEnabled = true;
            }

        }, 500);

        // Marked before the replay, so that replayed calls, which see isReady as true, run
        // directly instead of queueing again, and a second onMapReady stops early.
        mapReadyForwarded = true;
        // With nothing queued, readiness is announced at once, followed by the same delayed step
        // used after a replay.
        if (mStartupExecutions == null || mStartupExecutions.size() == 0) {
            mReady = true;
            for (GMapListener l : mListeners) {
                l.onMapReady();
            }
            // The Handler is bound to the calling thread's looper. Until this runs 1500 ms later,
            // onCameraChange neither clamps nor forwards, and the explicit call then delivers the
            // current camera once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnCameraChangeReadiness = true;
                    onCameraChange(mMapInstance.getCameraPosition());
                }
            }, 1500);

            return;
        }

        // Replay the calls stored while the map was not ready
        for (int i = 0; i < mStartupExecutions.size(); i++) {


            // Calls are replayed in the order they were made, so a goTo followed by setZoom ends
            // at the requested zoom.
            String method = (String) mStartupExecutions.get(i).get("method");
            Object[] params = (Object[]) mStartupExecutions.get(i).get("params");
            Class[] classes = (Class[]) mStartupExecutions.get(i).get("classes");
            GLog.d("FenvelinMapGoogle", "Executing " + method + "...");
            execWithClasses(method, classes, params);
        }
        // The queue is discarded after the replay; from here on calls run directly because isReady
        // is true.
        mStartupExecutions.clear();
        mStartupExecutions = null;
        mReady = true;
        // Listeners hear onMapReady only after all queued calls have run, so they see the restored
        // state.
        for (GMapListener l : mListeners) {
            l.onMapReady();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOnCameraChangeReadiness = true;
                onCameraChange(mMapInstance.getCameraPosition());
            }
        }, 1500);

    }

    @Override
    public void onMapTouched(MotionEvent event) {
        // Since getCameraPosition is null exactly when there is no native map, touches are
        // forwarded whenever the native map exists.
        if (!isReady() && getCameraPosition() == null) return;
        for (GMapListener l : mListeners) {
            l.onMapTouched(event);
        }
    }

    @Override
    public void onMapZoomed() {
        for (GMapListener l : mListeners) {
            l.onMapZoomed();
        }
    }

    @Override
    public void onMapDezoomed() {
        for (GMapListener l : mListeners) {
            l.onMapDezoomed();
        }
    }

    @Override
    public void refresh() {
        //NOT SUPPORTED
    }


    /**
     * Stores a method call in order to be processed when the map will be ready
     *
     * @param method
     * @param params
     */
    private void storeMethodCallWithClasses(String method, Class[] classes, Object... params) {
        // Each entry keeps the name, the argument array and the parameter classes for
        // execWithClasses, and entries stay in call order. This only works while the queue exists,
        // which is until onMapReady replays it and sets it to null.
        HashMap map = new HashMap();
        map.put("method", method);
        map.put("params", params);
        map.put("classes", classes);
        mStartupExecutions.add(map);
        GLog.d("FenvelinMapGoogle", "Adding a method call " + method + " for further call when map is available");
    }


    /**
     * Stores a method call in order to be processed when the map will be ready
     * This method deduce the classes of the param using a .getClass() on each
     * param
     *
     * @param method
     * @param params
     */
    private void storeMethodCall(String method, Object... params) {
        // Parameter classes are the arguments' runtime classes, so primitives arrive boxed (a
        // double becomes Double) and a null argument throws NullPointerException. Callers with
        // primitive or supertype parameters use storeMethodCallWithClasses instead.
        Class[] classes = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            classes[i] = params[i].getClass();
        }
        storeMethodCallWithClasses(method, classes, params);
    }


    @Override
    public void setRotateGesturesEnabled(boolean enable) {
        if (mMapInstance == null) return;
        mMapInstance.getUiSettings().setRotateGesturesEnabled(enable);
    }

    @Override
    public void setPanGesturesEnabled(boolean enable) {
        if (mMapInstance == null) return;
        mMapInstance.getUiSettings().setScrollGesturesEnabled(enable);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enable) {
        if (mMapInstance == null) return;
        mMapInstance.getUiSettings().setTiltGesturesEnabled(enable);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        if (mMapInstance == null) return;
        mMapInstance.getUiSettings().setZoomGesturesEnabled(enable);
    }

    @Override
    public GProjection getProjection() {
        if (mMapInstance == null) return null;
        return new GoogleProjection(mMapInstance, mMapFragment);
    }

    /**
     * Invoke the SuperClass-stored method on current instance
     *
     * @param methodName
     * @param params
     */
    private void exec(String methodName, Object... params) {
        // Reflective call on this object with classes taken from the arguments. As in
        // execWithClasses, public methods are tried first, then methods declared on the runtime
        // class are made accessible, and failures are printed rather than thrown.
        Class[] classes = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            classes[i] = params[i].getClass();
        }
        GLog.v("lib-fenvelin-carto-google", "Invoking post-process " + methodName + " with " + classes.length + " parameters.");
        try {
            Class<? extends FenvelinMapGoogle> klass = this.getClass();
            Method method = null;
            try {
                method = klass.getMethod(methodName, classes);
                method.invoke(this, params);
            } catch (NoSuchMethodException e) {
                try {
                    method = klass.getDeclaredMethod(methodName, classes);
                    method.setAccessible(true);
                    method.invoke(this, params);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays a queued call. getMethod finds public methods, inherited ones included, with exactly
     * these parameter types; if none exists, getDeclaredMethod searches only the runtime class's
     * own methods, and setAccessible opens private ones such as setZoom(Double). Any failure,
     * including an exception thrown by the invoked method, is printed and swallowed, so the rest
     * of the replay continues.
     */
    private void execWithClasses(String methodName, Class[] classes, Object... params) {
        GLog.v("lib-fenvelin-carto-google", "Invoking post-process " + methodName + " with " + classes.length + " parameters.");
        try {
            Class<? extends FenvelinMapGoogle> klass = this.getClass();
            Method method = null;
            try {
                method = klass.getMethod(methodName, classes);
                method.invoke(this, params);
            } catch (NoSuchMethodException e) {
                try {
                    method = klass.getDeclaredMethod(methodName, classes);
                    method.setAccessible(true);
                    method.invoke(this, params);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execNative(String methodName, Object... params) {
        if (!isReady()) {
            // Replayed through this method, so the call reaches the native map.
            storeMethodCallWithClasses("execNative", new Class[]{String.class, Object[].class}, methodName, params);
            return;
        }
        // Reflective call on the native map using the arguments' runtime classes. Only a public
        // method whose parameter types equal those classes is found, and failures are printed, not
        // thrown.
        Class[] classes = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            classes[i] = params[i].getClass();
        }
        try {
            Class<? extends GoogleMap> klass = mMapInstance.getClass();
            Method method = klass.getMethod(methodName, classes);
            method.invoke(mMapInstance, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxed parameters let deferred calls be stored by the runtime class Integer and matched to
     * this exact signature on replay; a null argument throws when it is unboxed.
     */
    @Override
    public void setPadding(Integer left, Integer top, Integer right, Integer bottom) {
        if (!isReady()) {
            storeMethodCall("setPadding", left, top, right, bottom);
            return;
        }
        // Remembered for animate, which restores these values after clearing the padding.
        mPaddingLeft = left;
        mPaddingRight = right;
        mPaddingTop = top;
        mPaddingBottom = bottom;

        mMapInstance.setPadding(left, top, right, bottom);
    }

    /**
     * Clean the base map tile cache
     */
    @Override
    public void cleanBaseMapTileCache() {
        // Clears only the custom base map's tile cache; with a Google map type there is no overlay
        // and nothing happens.
        if (mBackMapTileOverlay != null) mBackMapTileOverlay.clearTileCache();
    }

    /**
     * Tilt limit by zoom: 30 below zoom 10 or without a map, rising linearly to 45 at zoom 14,
     * then to 67.5 at zoom 15.5, and 67.5 beyond. Example: zoom 12 gives 30 + 2/4 × 15 = 37.5, and
     * zoom 15 gives 45 + 1/1.5 × 22.5 = 60.
     */
    @Override
    public float getMaximumTilt() {
        float tilt = 30;
        if (mMapInstance != null) {
            float z = (float) getZoom();

            if (z > 15.5) {
                tilt = 67.5f;
            } else

            if (z >= 14) {
                tilt = 45 + (z - 14) / 1.5f * 22.5f;
            } else if (z >= 10) {
                tilt = 30 + (z - 10) / 4 * 15;

            }
        }
        return tilt;
    }

    @Override
    public void setTiltToMaximum() {
        // Uses the limit for the current zoom; the tilt is not recomputed when the zoom changes
        // later.
        setTilt(getMaximumTilt());
    }

    /**
     * Handles a click on a polyline as a click on the matching vector object
     *
     * @param polyline
     */
    @Override
    public void onPolylineClick(Polyline polyline) {
        // Unregistered polylines are ignored, and the dispatcher's boolean is discarded because
        // this native callback returns nothing.
        GVectorObject v = findPolyline(polyline);
        if (v == null) return;
        onMarkerClick(v, null);
    }

    /**
     * Handles a click on a polygon as a click on the matching vector object
     *
     * @param polygon
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        // Unregistered polygons are ignored, and the dispatcher's boolean is discarded as for
        // polylines.
        GVectorObject v = findPolygon(polygon);
        if (v == null) return;
        onMarkerClick(v, null);
    }
}
