/*
 * Adapts a Google Maps `GoogleMap`, obtained asynchronously from a `SupportMapFragment`, to the
 * library's `MapController` API. It also relays the native map events to `GMapListener`s. Until
 * the native map exists and the touch wrapper reports its layout ready, most camera and
 * configuration calls are recorded as a method name, its arguments and their parameter classes.
 * `onMapReady` replays them once by reflection and then notifies listeners. Native clicks and
 * drags are matched to library objects in `mMarkers` by comparing each object's unique ID with the
 * native ID. Zoom limits merge caller overrides with map-type limits, and camera-change clamping
 * only starts 1500 ms after the map is ready.
 */
package com.fenvelin.libs.maps.impl.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraAnimation;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLocationSource;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.GOrientationSource;
import com.fenvelin.libs.maps.GProjection;
import com.fenvelin.libs.maps.MapController;
import com.fenvelin.libs.maps.NotYetSupportedException;
import com.fenvelin.libs.maps.anim.CameraAnimationFactory;
import com.fenvelin.libs.maps.components.GInfoWindowAdapter;
import com.fenvelin.libs.maps.impl.google.components.GoogleInfoWindowAdapter;
import com.fenvelin.libs.maps.impl.google.layers.GoogleObjectOverlay;
import com.fenvelin.libs.maps.impl.google.layers.GoogleOverlayFactory;
import com.fenvelin.libs.maps.impl.google.layers.GoogleRasterOverlay;
import com.fenvelin.libs.maps.impl.google.maptypes.GoogleMapType;
import com.fenvelin.libs.maps.impl.google.markers.GoogleGMarkerFactory;
import com.fenvelin.libs.maps.impl.google.ui.TouchWrapperListener;
import com.fenvelin.libs.maps.impl.google.ui.TouchableWrapperView;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.layers.ObjectLayer;
import com.fenvelin.libs.maps.layers.OverlayFactory;
import com.fenvelin.libs.maps.layers.RasterLayer;
import com.fenvelin.libs.maps.maptypes.BaseMapType;
import com.fenvelin.libs.maps.maptypes.RasterMapType;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerFactory;
import com.fenvelin.libs.maps.markers.GPolygon;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.memory.WeakList;
import com.fenvelin.libs.util.GLog;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.android.GeoUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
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

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Registers itself as every native listener in `onMapReady` and as the touch wrapper's listener in
 * the constructor, so all user and camera events pass through this class.
 */
public class GoogleControllerImpl extends MapController implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraMoveListener, TouchWrapperListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener{

	
	/**
	 * Passed to `onMapError` when Play Services reports a status other than SUCCESS; every other
	 * failure routed through `warnGoogleMapError` reports 1000.
	 */
	public static final int ERROR_NO_GOOGLE_PLAY_SERVICES = 2000;

	private GoogleMap mMapInstance;
	/**
	 * Each entry holds the keys "method", "params" and "classes". The vector is emptied and set to
	 * null by `runStartupExecutions` after the replay.
	 */
	private Vector<HashMap> mStartupExecutions;

	private Vector<BaseOverlay> mOverlays = new Vector<BaseOverlay>();
	/**
	 * Defaults of 0 and 30 are the override bounds. `getMinZoomLevel` takes the larger of this
	 * value and the map type's minimum, and `getMaxZoomLevel` takes the smaller of its override
	 * and the type's maximum.
	 */
	private float mMinZoomLevelOverride = 0f;
	private float mMaxZoomLevelOverride = 30f;
	/**
	 * Set once the native listeners are wired and the queue is replayed, so later `onMapReady`
	 * calls return early.
	 */
	private boolean mapReadyForwarded = false;
	private GInfoWindowAdapter mInfoWindowAdapter = null;
	/**
	 * Held weakly; every dispatch loop iterates over a `toArrayList` snapshot rather than the live
	 * list.
	 */
	private WeakList<GMapListener> mListeners = new WeakList<GMapListener>();
	/**
	 * Searched linearly by the `find*` methods, whose `getUniqueID` is compared with the native
	 * marker, polyline or polygon ID.
	 */
	private Vector<GVectorObject> mMarkers = new Vector<GVectorObject>();
	private GCameraAnimation mCurrentComplexAnimation = null;
	/**
	 * Only one base-map tile overlay exists at a time; every non-deferred `setMapType` call
	 * removes the current one first.
	 */
	private TileOverlay mBackMapTileOverlay;
	private WeakReference<SupportMapFragment> mMapFragment;
	private Context mContext;
	/**
	 * Created on the first raster map type and then retargeted with `setRasterMapType`.
	 * `getMapType` reads it back when the native type is `MAP_TYPE_NONE`.
	 */
	private BackMapTileProvider mBackMapTileProvider;
	public static final int REQUEST_NO_GOOGLE_PLAY_SERVICES_AVAILABLE = 5679;

	private double oldZ;

	/**
	 * Switched to true by a `Timer` thread 500 ms after `onMapReady` completes its setup.
	 */
	private boolean mCameraChangeZoomCorrectionEnabled = false;

	private boolean mReady = false;

	/**
	 * Becomes true 1500 ms after `onMapReady`. Until then `onCameraChange` neither clamps zoom nor
	 * notifies listeners.
	 */
	private boolean mOnCameraChangeReadiness = false;

	/**
	 * The four padding fields are kept by `setPadding` so that `animate` can restore them after
	 * temporarily zeroing the native padding.
	 */
	private int mPaddingLeft;

	private int mPaddingRight;

	private int mPaddingTop;

	private int mPaddingBottom;

	/**
	 * Its `isMapLayoutReady` is part of `isReady`, and its `isMapTouched` state stops
	 * `onCameraChange` from recording or forwarding positions during a touch.
	 */
	WeakReference<TouchableWrapperView> mTouchView;

	private GOrientationSource mOrientationSource;

	/**
	 * Accumulates the targets merged by `animateContinuous`; `onCameraChange` also overwrites it
	 * with the latest non-touch camera. Reset to null by `clearAnimation` and when a continuous
	 * animation finishes.
	 */
	private GCameraPosition mContinousPosition;

	private GLocationSource mLocationSource;

	/**
	 * The native adapters are removed before being replaced in `setOrientationSource` and
	 * `setLocationSource`.
	 */
	private GoogleOrientationSource mNativeOrientationSource;

	private GoogleLocationSource mNativeLocationSource;

	/**
	 * Last known center, updated by the `goTo` methods, by `onCameraChange` and after user
	 * interaction.
	 */
	private GLatLng mLastPosition;

	private PointF mOffsetBug;

	/**
	 * The fragment is held weakly. The context captured here is the fragment's activity, which
	 * `warnGoogleMapError` casts to `Activity` for the Play Services dialog.
	 */
	public GoogleControllerImpl(SupportMapFragment mapFragment, TouchableWrapperView touchView) {
		mMapFragment = new WeakReference<>(mapFragment);
		mContext = mapFragment.getActivity();
		mMapInstance = null;
		// Initializes the maps SDK with the application context before any map factory is used.
		MapsInitializer.initialize(App.getApplication());
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				GLog.d("GoogleFenvelinMap", "Async getMap() returns a Google Map!");
				mMapInstance = googleMap;
				// `onMapReady` does nothing while the touch wrapper's layout is not ready, so in
				// that case setup waits for a later `onMapReady` call.
				GoogleControllerImpl.this.onMapReady();
			}
		});

		mTouchView = new WeakReference<>(touchView);
		if (null != touchView){
			touchView.setListener(this) ;
		}
		// Calls made before the map is ready land here through `storeMethodCallWithClasses`.
		mStartupExecutions = new Vector<>();
	}

	/**
	 * Shows a non-cancelable Play Services error dialog with
	 * `REQUEST_NO_GOOGLE_PLAY_SERVICES_AVAILABLE` and reports 2000 when services are unavailable.
	 * When services are fine it reports the generic code 1000.
	 */
	private void warnGoogleMapError() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (status != ConnectionResult.SUCCESS) {

			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, (Activity) mContext,
					REQUEST_NO_GOOGLE_PLAY_SERVICES_AVAILABLE);
			errorDialog.setCancelable(false);
			errorDialog.show();
			for (GMapListener l : mListeners.toArrayList()) {
				l.onMapError(ERROR_NO_GOOGLE_PLAY_SERVICES);
			}
		} else {
			for (GMapListener l : mListeners.toArrayList()) {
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
		if (null == mMapInstance) return new BBOX(0,0,0,0); // XXX Throw exception ?
		// The bounds come from the projection's visible region, so any map padding and tilt shape
		// the box.
		return GoogleConverter.BBOXFromLatLngBounds(mMapInstance.getProjection().getVisibleRegion().latLngBounds);
	}

	@Override
	public GLatLng getCenter() {
		if (null == mMapInstance) return new GLatLng(0,0); // XXX Throw exception ?
		return GoogleConverter.GLatLngFromLatLng(mMapInstance.getCameraPosition().target);
	}

	@Override
	public double getMinZoomLevel() {
		if (null == mMapInstance) return 0; // XXX Throw exception ?
		double gZ = 0;
		// Google map types use the native limit; raster types supply their own. Example: override
		// 5 and a native minimum of 2 give 5.
		if (getMapType() instanceof GoogleMapType) {
			gZ = mMapInstance.getMinZoomLevel();
		}
		else {
			gZ = getMapType().getMinZoomLevel();
		}
		return (mMinZoomLevelOverride > gZ) ? mMinZoomLevelOverride : gZ;
	}

	@Override
	public void setMinZoomLevel(double minimumZoomLevel) {
		if (null == mMapInstance) return; // XXX Throw exception ?
		// Ignored, not queued, before the native map exists. If the current zoom is now below the
		// floor, the camera jumps to it.
		mMinZoomLevelOverride = (float)minimumZoomLevel;
		if (getZoom() < getMinZoomLevel())
			setZoom(getMinZoomLevel());
	}

	@Override
	public double getMaxZoomLevel() {
		if (null == mMapInstance) return 0; // XXX Throw exception ?
		double gZ = 0;
		if (getMapType() instanceof GoogleMapType) {
			gZ = mMapInstance.getMaxZoomLevel();
		}
		else {
			gZ = getMapType().getMaxZoomLevel();
		}
		// Example: the default override of 30 with a raster maximum of 19 returns 19.
		return (mMaxZoomLevelOverride < gZ) ? mMaxZoomLevelOverride : gZ;
	}

	@Override
	public void setMaxZoomLevel(double maximumZoomLevel) {
		if (null == mMapInstance) return; // XXX Throw exception ?
		// If the current zoom is above the new ceiling, the camera is pulled down to
		// `getMaxZoomLevel()`.
		mMaxZoomLevelOverride = (float)maximumZoomLevel;
		if (getZoom() > getMaxZoomLevel())
			setZoom(getMaxZoomLevel());
	}

	@Override
	public void setMapType(BaseMapType mt) {
		// Deferred with explicit `BaseMapType.class`, because the argument's runtime class would
		// be a subclass that reflection would not match.
		if (!isReady()) {
			GLog.d("GoogleFenvelinMap", "Map is not ready, storing the call...");
			storeMethodCallWithClasses("setMapType", new Class[]{BaseMapType.class}, mt);
			return;
		}


		// Google types map onto the native constants, and any raster base overlay is dropped so it
		// does not cover the native tiles.
		if (mt instanceof GoogleMapType) {
			GoogleMapType gmt = (GoogleMapType)mt;
			if (gmt == GoogleMapType.ROADMAP)
				mMapInstance.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			else if (gmt == GoogleMapType.SATELLITE)
				mMapInstance.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else if (gmt == GoogleMapType.SATELLITE)
				mMapInstance.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else if (gmt == GoogleMapType.HYBRID)
				mMapInstance.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			else if (gmt == GoogleMapType.TERRAIN)
				mMapInstance.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			if (null != mBackMapTileOverlay){
				mBackMapTileOverlay.remove() ;
				mBackMapTileOverlay = null ;
			}

			return;
		}

		// Raster case...
		mMapInstance.setMapType(GoogleMap.MAP_TYPE_NONE);
		if (null != mBackMapTileOverlay) {
			mBackMapTileOverlay.remove() ;
			mBackMapTileOverlay = null ;
		}

		if (!(mt instanceof RasterMapType)) {
			throw new RuntimeException("Only RasterMapType are supported by this engine.");
		}
		else{
			RasterMapType rmt = (RasterMapType)mt;
			
			if (null == mBackMapTileProvider) {
				mBackMapTileProvider = new BackMapTileProvider(rmt) ;
			}
			else {
				mBackMapTileProvider.setRasterMapType(rmt) ;
			}
						
			// The single provider instance is reused, so `getMapType` always reflects the last
			// raster type set.
			TileOverlayOptions tileOverlayOpts = new TileOverlayOptions().tileProvider(mBackMapTileProvider);
			mBackMapTileOverlay = mMapInstance.addTileOverlay(tileOverlayOpts);
			// A z-index of 0 keeps the base tiles beneath overlays drawn with higher z-indices;
			// turning off fade-in makes tiles appear without the native fade animation.
			mBackMapTileOverlay.setZIndex(0f);
			
			mBackMapTileOverlay.setFadeIn(false);
		}
	}

	@Override
	public Class getBaseClass() {
		return GoogleControllerImpl.class;
	}

	/**
	 * This boxed overload is the one replayed. `storeMethodCall` records `Double.class`, so
	 * `getMethod` fails on this private method and `execWithClasses` falls back to
	 * `getDeclaredMethod` with `setAccessible`.
	 */
	private void setZoom(Double zoom){
		if (!isReady()) {
			GLog.d("GoogleFenvelinMap", "Map is not ready, storing the call...");
			storeMethodCall("setZoom", zoom);
			return;
		}


		double z = zoom;
		mMapInstance.moveCamera(CameraUpdateFactory.zoomTo((float) z));
	}

	@Override
	public void setZoom(double zoom) {
		// Boxing routes the call through the private overload, which handles deferral.
		setZoom(Double.valueOf(zoom)) ;
	}

	@Override
	public double getZoom() {
		if (null == mMapInstance) return 0; // XXX Throw exception ?
		return mMapInstance.getCameraPosition().zoom;
	}

	@Override
	public BaseMapType getMapType() {
		if (null == mMapInstance) return null; // XXX Throw exception ?

		int gt = mMapInstance.getMapType();
		BaseMapType mt = null;

		// Native constants without a case here leave the result null. `MAP_TYPE_NONE` means a
		// raster base map, or null if no raster type was ever set.
		switch (gt) {
		case GoogleMap.MAP_TYPE_NORMAL:
			mt = GoogleMapType.ROADMAP;
			break;
		case GoogleMap.MAP_TYPE_SATELLITE:
			mt = GoogleMapType.SATELLITE;
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			mt = GoogleMapType.HYBRID;
			break;
		case GoogleMap.MAP_TYPE_TERRAIN:
			mt = GoogleMapType.TERRAIN;
			break;
		case GoogleMap.MAP_TYPE_NONE:
		{
			if (null == mBackMapTileProvider) mt = null;
			else mt = mBackMapTileProvider.getRasterMapType();
			break;
		}
		}
		return mt;
	}

	@Override
	public void addOverlay(BaseOverlay overlay) {
		// Appends at the end of `mOverlays`.
		insertOverlay(overlay, mOverlays.size());
	}

	@Override
	public void insertOverlay(BaseOverlay overlay, int i) {
		// Ignored before the map exists. The index follows `Vector.insertElementAt` rules, so an
		// index above the current size throws.
		if (null == mMapInstance) return; // XXX Throw exception ?
		if (overlay instanceof RasterLayer) {
			RasterLayer backLayer = (RasterLayer)overlay;
			mOverlays.insertElementAt(overlay, i);
			backLayer.setMap(this);
		}
		else if (overlay instanceof ObjectLayer) {
			ObjectLayer objLayer = (ObjectLayer)overlay;
			GoogleObjectOverlay googleOO = (GoogleObjectOverlay)objLayer.getNative();
			GLog.d(this, "Push " + objLayer.getMarkers().size() + " elements into " + objLayer.getName());

			// Every marker of the layer is attached to this map before the layer itself is
			// inserted and attached.
			for (int k = 0 ; k < objLayer.getMarkers().size() ; k++) {
				objLayer.getMarkers().get(k).setMap(this);
			}

			mOverlays.insertElementAt(overlay, i);
			objLayer.setMap(this);
		}
		else {
			// Only `RasterLayer` and `ObjectLayer` are accepted; any other overlay type throws.
			throw new NotYetSupportedException();
		}		
	}

	@Override
	public void removeOverlay(BaseOverlay overlay) {
		if (null == mMapInstance) return; // XXX Throw exception ?
		if (overlay instanceof RasterLayer) {
			RasterLayer backLayer = (RasterLayer)overlay;
			// The native tile overlay is removed from the map and its reference cleared, before
			// the layer leaves `mOverlays` and is detached.
			GoogleRasterOverlay googleTO = (GoogleRasterOverlay)backLayer.getNative();
			((TileOverlay)googleTO.getNative()).remove();
			googleTO.setTileOverlay(null);
			mOverlays.remove(overlay);
			backLayer.setMap(null);
		}
		else if (overlay instanceof ObjectLayer) {
			ObjectLayer objLayer = (ObjectLayer)overlay;
			GoogleObjectOverlay objectOverlay = (GoogleObjectOverlay)objLayer.getNative();
			GLog.d(this, "Remove " + objLayer.getMarkers().size() + " elements that was in " + objLayer.getName());

			// Markers are detached one by one before the layer itself is detached.
			for (int ii = 0 ; ii < objLayer.getMarkers().size() ; ii++)
				objLayer.getMarkers().get(ii).setMap(null);

			mOverlays.remove(overlay);
			objLayer.setMap(null);
		}
		else {
			throw new NotYetSupportedException();
		}
	}

	@Override
	public void removeOverlayAt(int index) {
		// An index outside `mOverlays` makes `Vector.get` throw.
		removeOverlay(mOverlays.get(index));
	}

	@Override
	public BaseOverlay[] getOverlays() {
		// TODO : Ensure that this method return the same data as the Collection...
		BaseOverlay[] maskArrOut = new BaseOverlay[mOverlays.size()];
		// Returns a new array, so callers can modify it without affecting `mOverlays`.
		return mOverlays.toArray(maskArrOut);
	}

	/**
	 * @deprecated Used internaly in the API. should be private.
	 */
	@Deprecated
	public Vector<BaseOverlay> getOverlaysVector() {
		// Returns the live vector, so changes made through it bypass `insertOverlay` and
		// `removeOverlay`.
		return mOverlays;
	}

	@Override
	public void setCenter(GLatLng ll) {
		goTo(ll) ;		                
	}
	
	@Override
	public void goTo(GLatLng latLng) {
		if (!isReady()) {
			GLog.d("GoogleFenvelinMap", "Map is not ready, storing the call...");
			// Recorded with the argument's runtime class and replayed through the public
			// `goTo(GLatLng)`.
			storeMethodCall("goTo", latLng);
			return;
		}

		LatLng ll = new LatLng(latLng.getLatitude(), latLng.getLongitude());
		mMapInstance.moveCamera(CameraUpdateFactory.newLatLng(ll));

		// Records the requested point rather than reading the camera back.
		mLastPosition = latLng;
	}

	@Override
	public void goTo(GLatLng latLng, double zoom) {
		if (!isReady()) {
			// Deferred as two separate calls, a move followed by `setZoom` with a boxed `Double`,
			// which are replayed in that order.
			storeMethodCall("goTo", latLng);
			storeMethodCall("setZoom", zoom);
			return;
		}

		LatLng ll = new LatLng(latLng.getLatitude(), latLng.getLongitude());
		mMapInstance.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, (float)zoom));

		mLastPosition = latLng;
	}

	@Override
	public void goTo(BBOX bbox) {
		// The default 20 dp margin is converted to device pixels.
		goTo(bbox,true,DPI.toPixels(20f));
	}

	@Override
	public void goTo(BBOX bbox, boolean ajustZoom, int yourOffsetInPixels) {
		if (!isReady()) {
			// Primitive parameter classes are given explicitly, because boxed runtime classes
			// would not match this signature.
			storeMethodCallWithClasses("goTo", new Class[]{BBOX.class, boolean.class, int.class}, bbox, ajustZoom, yourOffsetInPixels);
			return;
		}

		// `BBOX` y values are latitudes and x values are longitudes, so southwest is (ymin, xmin)
		// and northeast is (ymax, xmax). `newLatLngBounds` with padding needs a laid-out map,
		// which `isReady` guarantees.
		LatLng swLatLng = new LatLng(bbox.ymin, bbox.xmin);
		LatLng neLatLng = new LatLng(bbox.ymax, bbox.xmax);
		LatLngBounds llBounds = new LatLngBounds(swLatLng, neLatLng);
		mMapInstance.moveCamera(CameraUpdateFactory.newLatLngBounds(llBounds, yourOffsetInPixels));

		mLastPosition = getCameraPosition().target;
		
		// Truncates to a whole zoom level, zooming out slightly so the box stays fully visible.
		// Example: 13.7 becomes 13.
		if (ajustZoom){
			setZoom((int) getZoom());
		}
	}


	@Override
	public void animate(GCameraPosition cameraPosition, long animTime) {
		if (!isReady()) {
			storeMethodCallWithClasses("animate", new Class[]{GCameraPosition.class, long.class}, cameraPosition, animTime);
			return;
		}

		CameraUpdate cu;

		int movementsBitmask = 0;

		// A bounding box takes precedence, animated with a fixed 10 px padding; the target, zoom,
		// tilt and orientation fields are then ignored.
		if (null != cameraPosition.bbox) {
			LatLngBounds llbounds = GoogleConverter.LatLngBoundsFromBBOX(cameraPosition.bbox);
			mMapInstance.animateCamera(CameraUpdateFactory.newLatLngBounds(llbounds, 10), (int) animTime, null) ;
		}
		else {
			// Padding is only dropped while moving to a new target
			movementsBitmask |= ((cameraPosition.target == null) ? 0 : 0x04);

			if (movementsBitmask != 0) {
				mMapInstance.setPadding(0, 0, 0, 0);
			}

			CameraPosition cP = mergeCameraPosition(cameraPosition);

			cu = CameraUpdateFactory.newCameraPosition(cP);

			mMapInstance.animateCamera(cu, (int) animTime, null);
			
			// The stored padding is reapplied right after the animation is issued.
			if (movementsBitmask != 0) {
				mMapInstance.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			}
		}
	}

	/**
	 * Starts from the current camera and overrides only the fields that are set, where NaN or null
	 * means unset. Example: zoom NaN and tilt 30 keep the current zoom and change only the tilt.
	 */
	private CameraPosition mergeCameraPosition(GCameraPosition cameraPosition) {
		CameraPosition.Builder cp = CameraPosition.builder(mMapInstance.getCameraPosition());
		if (!Double.isNaN(cameraPosition.orientation)) cp.bearing((float) cameraPosition.orientation);
		if (!Double.isNaN(cameraPosition.tilt)) cp.tilt((float) cameraPosition.tilt);
		if (!Double.isNaN(cameraPosition.zoom)) cp.zoom((float) cameraPosition.zoom);
		if (null != cameraPosition.target) cp.target(GoogleConverter.LatLngFromGLatLng(cameraPosition.target));
		return cp.build();
	}

	@Override
	public GMarkerFactory getMarkerFactory() {
		return new GoogleGMarkerFactory();
	}

	@Override
	public CameraAnimationFactory getCameraAnimationFactory() {
		// Camera animation factories are not provided by this engine.
		throw new NotYetSupportedException();
	}

	@Override
	public OverlayFactory getOverlayFactory() {
		// The factory is bound to the native map as it exists now, which is null before the async
		// callback.
		return new GoogleOverlayFactory(mMapInstance);
	}

	@Override
	public void zoomIn() {
		zoomStep(1);
	}

	@Override
	public void zoomOut() {
		zoomStep(-1);
	}

	@Override
	public void zoomStep(double numZoomSteps) {
		if (!isReady()) {
			storeMethodCallWithClasses("zoomStep", new Class[]{double.class}, numZoomSteps);
			return;
		}
		// Rounds the current zoom to the nearest whole level, then adds the truncated step.
		// Example: 12.6 with a step of 1.5 gives 13 + 1 = 14.
		int z = Math.round((float)getZoom());
		z += (int)numZoomSteps;
		mMapInstance.moveCamera(CameraUpdateFactory.zoomTo(z));
	}

	@Override
	public void zoomTo(double zoomLevel) {
		setZoom(zoomLevel);
	}

	@Override
	public void setTilt(double tilt) {
		if (!isReady()) {
			storeMethodCallWithClasses("setTilt", new Class[]{double.class}, tilt);
			return;
		}
		CameraPosition cP = mMapInstance.getCameraPosition();
		// Only the tilt changes; target, zoom and bearing are copied from the current camera.
		cP = new CameraPosition.Builder(cP).tilt((float) tilt).build();
		mMapInstance.moveCamera(CameraUpdateFactory.newCameraPosition(cP));
	}

	@Override
	public double getTilt() {
		if (null == mMapInstance) return 0; // XXX Throw exception ?
		if (Float.valueOf(mMapInstance.getCameraPosition().tilt) == null) {
			return 0;
		}
		else {
			return mMapInstance.getCameraPosition().tilt;
		}
	}

	@Override
	public void setOrientation(double orientation) {
		if (!isReady()) {
			storeMethodCallWithClasses("setOrientation", new Class[]{double.class}, orientation);
			return;
		}
		CameraPosition cP = mMapInstance.getCameraPosition();
		LatLng latlng = cP.target;
		// The bearing is in degrees; the current target is kept so the map rotates in place.
		cP = new CameraPosition.Builder(cP).bearing((float) orientation).target(latlng).build();

		mMapInstance.moveCamera(CameraUpdateFactory.newCameraPosition(cP));
	}

	@Override
	public double getOrientation() {
		if (null == mMapInstance) return 0; // XXX Throw exception ?
		return mMapInstance.getCameraPosition().bearing;
	}




	@Override
	public GCameraPosition getCameraPosition() {
		// Returns null before the map exists, which callers such as `onMapTouched` use as a
		// not-usable signal.
		if (null == mMapInstance) return null;

		GCameraPosition gcp = new GCameraPosition();
		gcp.orientation = getOrientation();
		gcp.tilt = getTilt();
		gcp.zoom = getZoom();
		gcp.target = getCenter();
		return gcp;
	}

	@Override
	public void setCameraPosition(GCameraPosition cameraPosition) {
		if (!isReady()) {
			// Replayed with the argument's runtime class, so the argument must be non-null.
			storeMethodCall("setCameraPosition", cameraPosition);
			return;
		}
		CameraPosition cP = mergeCameraPosition(cameraPosition);
		mMapInstance.moveCamera(CameraUpdateFactory.newCameraPosition(cP));
	}

	@Override
	public void addListener(GMapListener gMapListener) {
		// Duplicates are ignored, so each listener is notified at most once per event.
		if (!mListeners.contains(gMapListener)) {
			mListeners.add(gMapListener);
		}
	}

	@Override
	public void removeListener(GMapListener gMapListener) {
		mListeners.remove(gMapListener);

	}

	@Override
	public void clean() {
		// Listeners are cleared first, so detaching overlays triggers no callbacks to them. Object
		// layers are also asked to remove their own content before every overlay is detached.
		mListeners.clear();
		BaseOverlay[] overlays = getOverlays();

		for (BaseOverlay baseOverlay : overlays) {
			if (baseOverlay instanceof ObjectLayer) {
				ObjectLayer ool = (ObjectLayer)baseOverlay;
				ool.remove();				
			}
			baseOverlay.setMap(null);
		}
	}

	public Vector<GVectorObject> getMarkers() {
		return mMarkers;
	}

	/**
	 * Linear scan returning the first object whose unique ID equals the native marker ID, or null.
	 * The two methods below apply the same rule to polylines and polygons.
	 */
	public GVectorObject findElement(Marker marker) {
		String markerUID = marker.getId();

		for (int k = 0 ; k < mMarkers.size() ; k++) {
			if (mMarkers.get(k).getUniqueID().equals(markerUID)) {
				return mMarkers.get(k);
			}
		}
		return null ;
	}

	public GVectorObject findPolyline(Polyline line) {
		String markerUID = line.getId();
		for (int k = 0 ; k < mMarkers.size() ; k++) {
			if (mMarkers.get(k).getUniqueID().equals(markerUID)) {
				return mMarkers.get(k);
			}
		}
		return null;
	}

	public GVectorObject findPolygon(Polygon polygon) {
		String markerUID = polygon.getId();
		for (int k = 0 ; k < mMarkers.size() ; k++) {
			if (mMarkers.get(k).getUniqueID().equals(markerUID)) {
				return mMarkers.get(k);
			}
		}
		return null;
	}

	// Returns the first clickable marker lying within 30dp of the given point
	private GVectorObject findElement(LatLng latLng) {

		// Screen density converts 30 dp into a meter radius using the projection's
		// meters-per-pixel. Example: density 2 at 4 m/px gives 240 m. Needs the fragment to still
		// be attached to an activity.
		float scale = mMapFragment.get().getActivity().getResources().getDisplayMetrics().density;

		for (int j = 0 ; j < mMarkers.size() ; j++) {
			GVectorObject currentObject = mMarkers.get(j);

			// Only clickable `GMarker` objects are candidates, tested in `mMarkers` order, so the
			// first one within range wins rather than the closest.
			if (currentObject instanceof GMarker) {
				GMarker m = (GMarker)currentObject;
				if (!m.isClickable()) continue;				
				m.getUniqueID();
				LatLng gmlLatLng = GoogleConverter.LatLngFromGLatLng(m.getPosition());
				if (GeoUtils.distanceBetween(gmlLatLng.latitude, gmlLatLng.longitude, latLng.latitude, latLng.longitude) < getProjection().metersPerPixel() * (scale * 30.0)) {
					return m;
				}
			}
		}

		return null;
	}

	@Override
	public void onMapLongClick(LatLng clickedLatLng) {
		// A long press near a clickable marker becomes a marker long click; otherwise listeners
		// get a map long click with the pressed position.
		GVectorObject element = findElement(clickedLatLng);
		if (element == null) {
			for (GMapListener l : mListeners.toArrayList()) {
				l.onMapLongClick(GoogleConverter.GLatLngFromLatLng(clickedLatLng));
			}
		}
		else {
			for (GMapListener l : mListeners.toArrayList()) {
				l.onMarkerLongClick(element);
			}
		}
	}

	@Override
	public void onMapLoaded() {
		for (GMapListener l : mListeners.toArrayList()) {
			l.onMapLoaded();
		}
	}

	@Override
	public void onMapClick(LatLng latlng) {
		for (GMapListener l : mListeners.toArrayList()) {
			l.onMapClick(GoogleConverter.GLatLngFromLatLng(latlng));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		GVectorObject v = findElement(marker);
		// Windows of markers unknown to this controller are reported natively. Known ones produce
		// both an info-window click and a marker trigger, for each listener in turn.
		if (null == v) {
			for (GMapListener l : mListeners.toArrayList()) {
				l.onNativeInfoWindowClick(marker);
			}
		}
		else {
			for (GMapListener l : mListeners.toArrayList()) {
				l.onInfoWindowClick(v);
				l.onMarkerTrigger(v);
			}		
		}
	}	

	@Override
	public boolean onMarkerClick(Marker marker) {
		GVectorObject v = findElement(marker);
		// Returning false for unknown markers lets the native map apply its default click
		// behaviour.
		if (null == v) {
			// marker event is unblocked, forward a common clicked event to listeners
			for (GMapListener gMapListener : mListeners.toArrayList()) {
				gMapListener.onNativeMarkerClick(marker);
			}
			return false;
		}
		return onMarkerClick(v,null);
	}


	/**
	 * Implements the native click contract: true consumes the event and false lets the native map
	 * run its default handling. A non-clickable object redirects to the first clickable marker
	 * within 30 dp of its position. If there is none, the click becomes a map click at the
	 * original marker's position and the event is consumed.
	 */
	private boolean onMarkerClick(GVectorObject v, GVectorObject originObject) {

		if (null == v) {
			if (originObject != null) {
				if (originObject instanceof GMarker) {
					GMarker m = (GMarker) originObject;
					onMapClick(GoogleConverter.LatLngFromGLatLng(m.getPosition()));
				}
			}
			return true;
		}

		if (v instanceof GMarker) {
			GMarker m = (GMarker) v;
			if (!m.isClickable()) {
				LatLng position = GoogleConverter.LatLngFromGLatLng(m.getPosition());
				GVectorObject clickableNearby = findElement(position);
				return onMarkerClick(clickableNearby, m);
			}

			for (GMapListener gMapListener : mListeners.toArrayList()) {
				gMapListener.onMarkerClick(v);
			}

			// Listeners always get `onMarkerClick`, but `onMarkerTrigger` only fires when the
			// marker has no callout.
			if (!m.isCalloutEnabled()) {
				for (GMapListener gMapListener : mListeners.toArrayList()) {
					gMapListener.onMarkerTrigger(v);
				}
			}

			// Without auto-pan the callout is shown here and the event consumed. With auto-pan the
			// method falls through to the final false, so the native map handles it.
			if (!m.isAutoPan()) {
				if (m.isCalloutEnabled())
				{
					m.showCallout();
				}
				return true;
			}
		}
		else if (v instanceof GLine) {
			GLine line = (GLine) v;

			// Lines are treated as clickable only through their attached marker, whose position
			// and callout settings are used.
			if (null == line.getMarker()) return false;

			if (!line.isClickable()) {
				LatLng position = GoogleConverter.LatLngFromGLatLng(line.getMarker().getPosition());
				GVectorObject clickableNearby = findElement(position);
				return onMarkerClick(clickableNearby, line);
			}

			for (GMapListener gMapListener : mListeners.toArrayList()) {
				gMapListener.onMarkerClick(v);
			}

			if (!line.getMarker().isCalloutEnabled()) {
				for (GMapListener gMapListener : mListeners.toArrayList()) {
					gMapListener.onMarkerTrigger(v);
				}
			}

			if (!line.getMarker().isAutoPan()) {
				if (line.getMarker().isCalloutEnabled())
				{
					line.getMarker().showCallout();
				}
				return true;
			}
			else{
				// With auto-pan the callout is still shown, and false lets the native map also
				// handle the event.
				if (line.getMarker().isCalloutEnabled())
				{
					line.getMarker().showCallout();
				}
			}
			return false;

		}

		else if (v instanceof GPolygon) {
			GPolygon poly = (GPolygon) v;
			
			// A polygon without its own marker borrows its parent polygon's marker. Listeners
			// below still receive the original polygon `v`.
			if (null == poly.getMarker()){
				if (poly.getParent() != null && poly.getParent() instanceof GPolygon){
					poly = (GPolygon) poly.getParent();
				}
				else{
					return false;
				}
			}

			if (!poly.isClickable()) {
				LatLng position = GoogleConverter.LatLngFromGLatLng(poly.getMarker().getPosition());
				GVectorObject clickableNearby = findElement(position);
				return onMarkerClick(clickableNearby, poly);
			}

			for (GMapListener gMapListener : mListeners.toArrayList()) {
				gMapListener.onMarkerClick(v);
			}

			if (!poly.getMarker().isCalloutEnabled()) {
				for (GMapListener gMapListener : mListeners.toArrayList()) {
					gMapListener.onMarkerTrigger(v);
				}
			}

			if (!poly.getMarker().isAutoPan()) {
				if (poly.getMarker().isCalloutEnabled())
				{
					poly.getMarker().showCallout();
				}
				return true;
			}	
			else{
				if (poly.getMarker().isCalloutEnabled())
				{
					poly.getMarker().showCallout();
				}
			}
			return false;
		}

		return false;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		GVectorObject v = findElement(marker);
		// Drags of markers unknown to this controller are ignored, and the same applies to drag
		// end and drag start.
		if (null == v) return ;

		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onMarkerDrag(v);
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		GVectorObject v = findElement(marker);
		if (null == v) return ;

		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onMarkerDragEnd(v);
		}		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		GVectorObject v = findElement(marker);
		if (null == v) return ;

		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onMarkerDragStart(v);
		}

	}

	@Override
	public void onMyLocationChange(Location loc) {
		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onGPSLocationChange(loc);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {

		// Once readiness is on, an out-of-range zoom is clamped and the event dropped. The
		// clamping move raises a fresh camera change that carries the corrected zoom.
		if (mOnCameraChangeReadiness) {
			if (position.zoom > getMaxZoomLevel()) {
				setZoom(getMaxZoomLevel());
				return;
			}

			if (position.zoom < getMinZoomLevel()) {
				setZoom(getMinZoomLevel());
				return;
			}
		}

		mLastPosition = GoogleConverter.GLatLngFromLatLng(mMapInstance.getCameraPosition().target);

		// While a finger is on the map, only `mLastPosition` is updated; the accumulated position
		// and the listeners are left alone.
		if (mTouchView.get().isMapTouched()) return;

		GCameraPosition gcp = new GCameraPosition();
		gcp.orientation = position.bearing;
		gcp.tilt = position.tilt;
		gcp.target = GoogleConverter.GLatLngFromLatLng(position.target);
		gcp.zoom = position.zoom;
		mContinousPosition = gcp;
		GLog.d("MapFragment", "Lib:: " + position.zoom + " =?= " + getMinZoomLevel());

		// Before readiness, the position is still stored but listeners are not told.
		if (mOnCameraChangeReadiness) {
			for (GMapListener gMapListener : mListeners.toArrayList()) {
				gMapListener.onCameraChange(gcp);
			}
		}
	}

	@Override
	public void onCameraMove() {
		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onCameraMove();
		}

	}

	@Override
	public void setLocationSource(GLocationSource locationSource) {
		// Ignored before the map exists. The previous native adapter is removed before the new one
		// is installed as the map's location source.
		if (null == mMapInstance) return; // XXX Throw exception ?
		mLocationSource = locationSource;

		if(null != mNativeLocationSource) mNativeLocationSource.remove();

		mNativeLocationSource = new GoogleLocationSource(mMapInstance, mLocationSource);

		mMapInstance.setLocationSource(mNativeLocationSource);
	}

	@Override
	public void setOrientationSource(GOrientationSource orientationSource) {
		if (null == mMapInstance) return; // XXX Throw exception ?
		mOrientationSource = orientationSource;

		if(null != mNativeOrientationSource) mNativeOrientationSource.remove();

		// Unlike the location source, this adapter is only constructed here and is not passed to
		// the native map.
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
		if (null == mMapInstance) return; // XXX Throw exception ?
		if (null != mCurrentComplexAnimation)
			mCurrentComplexAnimation.stop();
		mMapInstance.stopAnimation();
		// Clearing the accumulated position makes the next `animateContinuous` start from the real
		// camera.
		mContinousPosition = null;
	}

	@Override
	public void animate(GCameraAnimation anim) {
	}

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

	@Override
	public void animateContinuous(GCameraPosition position) {
		if (null == mMapInstance) return; // XXX Throw exception ?

		// Seeded from the current camera on the first call after a finish or clear, then updated
		// field by field. Example: target A followed by a call with zoom 15 animates to A at zoom
		// 15.
		if (null == this.mContinousPosition) this.mContinousPosition =  getCameraPosition();

		if (!Double.isNaN(position.orientation)) this.mContinousPosition.orientation = position.orientation;
		if (null != position.target) this.mContinousPosition.target = position.target;
		if (!Double.isNaN(position.tilt)) this.mContinousPosition.tilt = position.tilt;
		if (!Double.isNaN(position.zoom)) this.mContinousPosition.zoom = position.zoom;

		// Nothing is animated until some call has provided a target.
		if (null == this.mContinousPosition.target) return;

		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
		.target(GoogleConverter.LatLngFromGLatLng(this.mContinousPosition.target))
		.bearing((float) this.mContinousPosition.orientation)
		.tilt((float) this.mContinousPosition.tilt)
		.zoom((float) this.mContinousPosition.zoom)
		.build());

		// Each call restarts a 500 ms animation toward the accumulated position. Finishing resets
		// the accumulation, while a cancel keeps it so later calls keep building on it.
		mMapInstance.animateCamera(cu, 500, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				synchronized (mContinousPosition) {
					mContinousPosition = null;
				}
			}

			@Override
			public void onCancel() {
			}
		});               

	}

	@Override
	public void onStartUserInteraction() {
		for (GMapListener l : mListeners.toArrayList()) {
			l.onUserStartInteractionOnMap();
		}
	}

	@Override
	public void onEndUserInteraction() {
		for (GMapListener l : mListeners.toArrayList()) {
			l.onUserEndInteractionOnMap();
		}
	}

	@Override
	public void onUpdateMapAfterUserInteraction() {
		for (GMapListener l : mListeners.toArrayList()) {
			// Listeners receive whether the map is still being touched, after which the last known
			// center is refreshed.
			l.onUserInteractionOnMap(mTouchView.get().isMapTouched());
		}
		if (null != mMapInstance) {
			mLastPosition = GoogleConverter.GLatLngFromLatLng(mMapInstance.getCameraPosition().target);
			GLog.v("onUpdateMapAfterUserInteraction: " + mLastPosition.getLatitude() + "," + mLastPosition.getLongitude());
		}
	}

	@Override
	public boolean isReady() {
		// Requires the native map, a live touch wrapper and a completed layout; deferred calls are
		// queued whenever any of these is missing.
		return (null != mMapInstance && null != mTouchView.get() && mTouchView.get().isMapLayoutReady());
	}

	@Override
	public boolean isUsable() {
		// Weaker than `isReady`: only the native map must exist, which is enough for getters and
		// gesture toggles.
		return (null != mMapInstance);
	}

	@Override
	public void setInfoWindowAdapter(GInfoWindowAdapter infoWindowAdapter) {
		// The adapter is stored even when the call is deferred, so `getInfoWindowAdapter` returns
		// it immediately. A null adapter restores the native default windows.
		mInfoWindowAdapter = infoWindowAdapter;
		if (!isReady()) {
			storeMethodCallWithClasses("setInfoWindowAdapter", new Class[]{GInfoWindowAdapter.class}, infoWindowAdapter);
			return;
		}
		if (null == infoWindowAdapter) mMapInstance.setInfoWindowAdapter(null);
		else mMapInstance.setInfoWindowAdapter(new GoogleInfoWindowAdapter(this, infoWindowAdapter));
	}

	@Override
	public GInfoWindowAdapter getInfoWindowAdapter() {
		return mInfoWindowAdapter;
	}

	@Override
	public void onMapReady() {
		// Waits for `isReady`, and the forwarded flag makes the setup below run only once.
		if (!isReady()) return ;


		if (mapReadyForwarded) return;


		mMapInstance.setOnCameraChangeListener(this);
		mMapInstance.setOnCameraMoveListener(this);
		mMapInstance.setOnInfoWindowClickListener(this);
		mMapInstance.setOnMapClickListener(this);
		mMapInstance.setOnMapLoadedCallback(this);
		mMapInstance.setOnMapLongClickListener(this);
		mMapInstance.setOnMarkerDragListener(this);
		mMapInstance.setOnMyLocationChangeListener(this);
		mMapInstance.setOnMarkerClickListener(this);

		mMapInstance.setOnPolylineClickListener(this);
		mMapInstance.setOnPolygonClickListener(this);

		if (null == mMapInstance) {
			warnGoogleMapError();
			return;
		}

		// Disables the native location layer, the controls, buildings and indoor maps, leaving
		// these to the library.
		mMapInstance.setMyLocationEnabled(false);
		mMapInstance.getUiSettings().setMyLocationButtonEnabled(false);
		mMapInstance.getUiSettings().setZoomControlsEnabled(false);
		mMapInstance.getUiSettings().setCompassEnabled(false);
		mMapInstance.getUiSettings().setMapToolbarEnabled(false);
		mMapInstance.setBuildingsEnabled(false);
		mMapInstance.setIndoorEnabled(false);

		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				mCameraChangeZoomCorrectionEnabled = true;
			}
		}, 500);

		mapReadyForwarded = true;
		// Queued calls are replayed before listeners receive `onMapReady`, so listeners see the
		// replayed camera and settings. Both branches then enable camera readiness 1500 ms later
		// and push a synthetic camera change, which clamps zoom and announces the initial
		// position. `new Handler()` binds to the calling thread's looper.
		if (null != mStartupExecutions && mStartupExecutions.size() != 0) {
			mReady = true;
			runStartupExecutions();
			for (GMapListener l : mListeners.toArrayList()) {
				l.onMapReady();
			}
			new Handler().postDelayed(() -> {
				mOnCameraChangeReadiness = true;
				onCameraChange(mMapInstance.getCameraPosition());
			}, 1500);
		}
		else {
			mReady = true;
			for (GMapListener l : mListeners.toArrayList()) {
				l.onMapReady();
			}
			new Handler().postDelayed(() -> {
				mOnCameraChangeReadiness = true;
				onCameraChange(mMapInstance.getCameraPosition());
			}, 1500);
		}
	}

	private void runStartupExecutions() {

		// Replays in insertion order, so a deferred `goTo` followed by `setZoom` keeps that
		// sequence. A failing call is printed and the remaining calls still run.
		for (int i = 0 ; i < mStartupExecutions.size() ; i++) {
			String methodName = (String)mStartupExecutions.get(i).get("method");
			Object[] params = (Object[])mStartupExecutions.get(i).get("params");
			Class[] classes = (Class[])mStartupExecutions.get(i).get("classes");
			GLog.d("GoogleFenvelinMap", "Executing " + methodName + "...");
			execWithClasses(methodName, classes, params);
		}

		mStartupExecutions.clear();
		mStartupExecutions = null;
	}

	@Override
	public void onMapTouched(MotionEvent motionEvent) {
		// Touches are dropped only when the map is not ready and no camera position exists, that
		// is, before the native map arrives.
		if (!isReady() && getCameraPosition() == null) return ;
		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onMapTouched(motionEvent);
		}
	}

	@Override
	public void onMapZoomed() {
		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onMapZoomed();
		}
	}

	@Override
	public void onMapDezoomed() {
		for (GMapListener gMapListener : mListeners.toArrayList()) {
			gMapListener.onMapDezoomed();
		}
	}

	/**
	 * Explicit classes are needed when a target method has primitive parameters, such as
	 * `zoomStep(double)`, because boxed arguments would otherwise look like wrapper types.
	 */
	private void storeMethodCallWithClasses(String methodName, Class[] classes,
			Object... args) {
		HashMap hashmap = new HashMap();
		hashmap.put("method", methodName);
		hashmap.put("params", args);
		hashmap.put("classes", classes);
		mStartupExecutions.add(hashmap);
		GLog.d("GoogleFenvelinMap", "Adding a method call " + methodName + " for further call when map is available");
	}

	/**
	 * Derives parameter classes from the arguments' runtime types, so every argument must be
	 * non-null and the target method must declare exactly those classes.
	 */
	private void storeMethodCall(String methodName, Object... args) {
		Class<?>[] classes = new Class<?>[args.length];
		for (int i = 0 ; i < args.length ; i++) {
			classes[i] = args[i].getClass();
		}
		storeMethodCallWithClasses(methodName, classes, args);
	}

	@Override
	public void setRotateGesturesEnabled(boolean enabled) {
		// The gesture toggles are ignored, not queued, before the native map exists.
		if (null == mMapInstance) return;
		mMapInstance.getUiSettings().setRotateGesturesEnabled(enabled);
	}

	@Override
	public void setPanGesturesEnabled(boolean enabled) {
		if (null == mMapInstance) return;
		mMapInstance.getUiSettings().setScrollGesturesEnabled(enabled);
	}

	@Override
	public void setTiltGesturesEnabled(boolean enabled) {
		if (null == mMapInstance) return;
		mMapInstance.getUiSettings().setTiltGesturesEnabled(enabled);
	}

	@Override
	public void setZoomGesturesEnabled(boolean enabled) {
		if (null == mMapInstance) return;
		mMapInstance.getUiSettings().setZoomGesturesEnabled(enabled);
	}

	@Override
	public void refresh() {
	}

	@Override
	public GProjection getProjection() {
		if (null == mMapInstance) return null;
		// A new projection wraps the current map on every call; it is null before the map exists.
		return new GoogleProjection(mMapInstance, mMapFragment.get());
	}

	/**
	 * Looks up the method by the arguments' exact runtime classes, trying public methods first and
	 * then declared private ones. Exceptions are printed and not rethrown.
	 */
	private void exec(String methodName, Object... args) {

		Class<?>[] classes = new Class<?>[args.length];
		for (int i = 0 ; i < args.length ; i++) {
			classes[i] = args[i].getClass();
		}

		GLog.v("lib-fenvelin-carto-google", "Invoking post-process " + methodName + " with " + classes.length + " parameters.");

		try {
			Method m = getClass().getMethod(methodName, classes);
			m.invoke(this, args);
		} catch (NoSuchMethodException e) {
			try {
				Method m = this.getClass().getDeclaredMethod(methodName,
						classes);
				m.setAccessible(true);
				m.invoke(this, args);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup as `exec`, but with caller-supplied classes. Exceptions from the invoked method
	 * arrive wrapped and are printed, so a failed replay never interrupts the queue.
	 */
	private void execWithClasses(String methodName, Class[] classes, Object...args) {

		GLog.v("lib-fenvelin-carto-google", "Invoking post-process " + methodName + " with " + classes.length + " parameters.");
		
		try {
			Method m = getClass().getMethod(methodName, classes);
			m.invoke(this, args);
		} catch (NoSuchMethodException e) {
			try {
				Method m = this.getClass().getDeclaredMethod(methodName,
						classes);
				m.setAccessible(true);
				m.invoke(this, args);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void execNative(String methodName, Object... args) {

		if (!isReady()) {
			// Replayed through this method, so the call reaches the native map.
			storeMethodCallWithClasses("execNative", new Class[]{String.class, Object[].class}, methodName, args);
			return;
		}

		// Native methods are matched by the exact runtime classes of the arguments. A native
		// signature with primitive parameters is therefore not matched from boxed arguments, and
		// lookup or invocation failures are printed and swallowed.
		Class<?>[] classes = new Class<?>[args.length];
		for (int i = 0 ; i < args.length ; i++) {
			classes[i] = args[i].getClass();
		}

		try {
			Method m = mMapInstance.getClass().getMethod(methodName, classes);
			m.invoke(mMapInstance, args);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPadding(Integer left, Integer top, Integer right, Integer bottom) {
		if (!isReady()) {
			// The boxed `Integer` signature matches the runtime classes recorded by
			// `storeMethodCall`, so the replay finds this method. Arguments must be non-null,
			// since they are unboxed below.
			storeMethodCall("setPadding", left, top, right, bottom);
			return;
		}
		mPaddingLeft = left;
		mPaddingRight = right;
		mPaddingTop = top;
		mPaddingBottom = bottom;

		// The stored values let `animate` restore this padding after moving to a new target.
		mMapInstance.setPadding(left, top, right, bottom);
	}

	@Override
	public void cleanBaseMapTileCache() {
		if (null != mBackMapTileOverlay) {
			// Only the raster base-map overlay is cleared; added raster layers keep their caches.
			mBackMapTileOverlay.clearTileCache();
		}
	}

	@Override
	public float getMaximumTilt() {
		float maxTilt = 30;
		if (null != mMapInstance) {
			float zoom = (float) getZoom();
			// Example: zoom 15 gives 45 + 22.5 × (1 / 1.5) = 60, and zoom 12 gives 30 + 15 × (2 /
			// 4) = 37.5. Below zoom 10, or with no map, the result stays at 30.
			if (zoom > 15.5f) maxTilt = 67.5f;
			else if (zoom >= 14.0f) maxTilt = 45f + (22.5f * ((zoom - 14.0f) / 1.5f));
			else if (zoom >= 10.0f) maxTilt = 30f + (15f * ((zoom - 10.0f) / 4));				
		}
		return maxTilt;
	}

	@Override
	public void setTiltToMaximum() {
		float maxTilt = getMaximumTilt();
		// Goes through `setTilt`, so it is deferred when the map is not ready. `getMaximumTilt`
		// then returns 30 if the map does not yet exist.
		setTilt(maxTilt);
	}

	@Override
	public void onPolylineClick(Polyline line) {
		GVectorObject v = findPolyline(line);
		// Unknown polylines are ignored, and the consumed flag from the dispatcher is discarded
		// because this native callback returns nothing. Polygon clicks below follow the same path.
		if (null == v) return;
		onMarkerClick(v, null);
	}

	@Override
	public void onPolygonClick(Polygon poly) {
		GVectorObject v = findPolygon(poly);
		if (null == v) return;
		onMarkerClick(v, null);
	}
}
