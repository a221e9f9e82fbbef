/*
 * Shows the device position on a map as a flat cursor marker plus an accuracy circle. The
 * constructor builds both markers once. setCurrentLocation moves them and toggles the circle.
 * forceRefresh reads the shared location manager and picks a live fix, a last known fix drawn with
 * a gray cursor, or hides both markers. The cursor shows an arrow when setAlwaysDrawArrow is on or
 * the speed reaches a threshold read from preferences. mCurLocation holds the fix that
 * getCurrentLocation reports.
 */
package com.belveria.maps.layers;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.geo.GLVLocationManager;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.markers.GCircle;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerType;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.R;
import com.belveria.location.LocationManagerFactory;
import com.belveria.maps.layers.store.DisplayableBitmapStore;

public class LocationLayer extends VectorLayer {
	private GMap mMap;
	private Location mCurLocation = null;
	private GMarker mTrace[];
	private GMarker mTraceSample[];
	private GMarker mMarker;
	private GMarker mGpsPositionProjectedMarker;
	private GCircle mCircle;
	private boolean mAlwaysDrawArrow;
	private boolean mProjectionDebuggingInfoEnabled;

	/**
	 * Constructeur
	 */
	public LocationLayer(GMap map) {
		// mMap must be set before buildMarkers, which takes its marker factory.
		mMap = map;
		buildMarkers();
	}

	private void buildMarkers() {
		mMarker = mMap.getMarkerFactory().newMarker();
		mMarker.setIcon(getGPSCursor(false));
		// The icon is centred horizontally and pinned at 68.25% of its height.
		mMarker.setAnchor(0.5, 0.6825f);
		mMarker.setZIndex(300);
		mMarker.setMarkerType(GMarkerType.FLAT);
		mMarker.setAutoPan(false);
		mMarker.setAttribute("location", true);
		addMarker(mMarker);

		mCircle = mMap.getMarkerFactory().newCircle();
		mCircle.setStrokeWidth(2.0f);
		// Fully opaque blue outline.
		mCircle.setStrokeColor(Color.argb(0xff, 0, 0, 0xff));
		addMarker(mCircle);

	}

	/**
	 * Needs a non-null location. An accuracy below 10 hides the circle and leaves its last
	 * position and radius. For example, accuracy 25 centres a circle of radius 25 metres on the
	 * fix and shows it.
	 */
	public void setCurrentLocation(Location location) {
		mCurLocation = location;
		mMarker.setPosition(new GLatLng(mCurLocation.getLatitude(),mCurLocation.getLongitude()));

		if (location.getAccuracy() < 10.0f) {
			// good accuracy, hide circle
			mCircle.setVisible(false);
		} else {
			// poor accuracy, display circle
			mCircle.setPosition(new GLatLng(mCurLocation.getLatitude(),mCurLocation.getLongitude()));
			mCircle.setRadius(location.getAccuracy());
			mCircle.setVisible(true);
		}
	}

	public void setCurrentLocation(GLatLng location, float accuracy) {
		// Wraps the coordinates in a Location so that both overloads share one update path.
		Location loc = new Location("Fenvelin");
		loc.setLatitude(location.getLatitude());
		loc.setLongitude(location.getLongitude());
		loc.setAccuracy(accuracy);
		setCurrentLocation(loc);
	}

	public void setCurrentOrientation(float orientation) {
		if(mMarker == null) return;
		mMarker.setRotation(orientation);
	}

	public void clear() {

		// Both markers are removed from the layer, but the fields still reference them.
		removeMarker(mMarker);
		removeMarker(mCircle);

	}

	/**
	 * Builds an update from the location manager in one of three ways. If the manager is stopped,
	 * it uses the last fix or hides the markers. If it is running with a valid fix, it uses the
	 * live fix. If it is running without one, it falls back as in the stopped case.
	 */
	public void forceRefresh() {
		GLVLocationManager manager = LocationManagerFactory.getLocationManager();
		if(!manager.isStarted()) {
			if(manager.isLastLocationValid()) {
				Location location = new Location("Fenvelin");
				location.setLatitude(manager.getLastLatitude());
				location.setLongitude(manager.getLastLongitude());
				// The last accuracy places and sizes the circle inside setCurrentLocation; the check
				// below then sets its visibility from it.
				location.setAccuracy((float)manager.getLastAccuracy());
				setCurrentLocation(location);
				mMarker.setVisible(true);
				if (manager.getLastAccuracy() < 10.0f) {
					// good accuracy, hide circle
					mCircle.setVisible(false);
				} else {
					// poor accuracy, display circle
					mCircle.setVisible(true);
				}

				mMarker.setIcon(DisplayableBitmapStore.drawGPSCursor(false, Color.GRAY));
			}
			else {
				mMarker.setVisible(false);
				mCircle.setVisible(false);
			}
			// A stopped manager counts as having no current location, even while the last fix is
			// drawn, so getCurrentLocation returns null.
			mCurLocation=null;
			SharedPreferences pref = App.getPreferences();
			SharedPreferences.Editor editor = pref.edit();
			// commit writes synchronously, so the flag is stored before this method returns.
			editor.putBoolean("app.logic.locationFound", false);
			editor.commit();
			return;
		}

		if (manager.isLocationValid()) {
			Location location = new Location("Fenvelin");
			location.setLatitude(manager.getLatitude());
			location.setLongitude(manager.getLongitude());
			location.setAccuracy((float)manager.getAccuracy());
			setCurrentLocation(location);
			mMarker.setVisible(true);
			if (manager.getAccuracy() < 10.0) {
				// good accuracy, hide circle
				mCircle.setVisible(false);
			} else {
				// poor accuracy, display circle
				mCircle.setVisible(true);
			}

			if(mAlwaysDrawArrow) {
			    mMarker.setIcon(getGPSCursor(true));
            }
            else {
                // The threshold is stored as a string and defaults to "3". At 5 km/h the arrow is
                // drawn, and at 2 km/h the plain cursor is. A non-numeric value makes parseFloat
                // throw NumberFormatException.
                float maxCompassThreshold = Float.parseFloat(App.getPreferences().getString("app.debug.maxCompassThreshold", "3"));
                if (manager.getSpeedKmh() >= maxCompassThreshold) {
                    mMarker.setIcon(getGPSCursor(true));
                } else {
                    mMarker.setIcon(getGPSCursor(false));
                }
            }

		}
		else {
			// The manager is running but has no valid fix, so the last known fix is drawn in gray.
			if(manager.isLastLocationValid()) {
				Location location = new Location("Fenvelin");
				location.setLatitude(manager.getLastLatitude());
				location.setLongitude(manager.getLastLongitude());
				location.setAccuracy((float)manager.getLastAccuracy());
				setCurrentLocation(location);
				mMarker.setVisible(true);
				if (manager.getLastAccuracy() < 10.0) {
					// good accuracy, hide circle
					mCircle.setVisible(false);
				} else {
					// poor accuracy, display circle
					mCircle.setVisible(true);
				}

				mMarker.setIcon(DisplayableBitmapStore.drawGPSCursor(false, Color.GRAY));
			}
			else {
				mMarker.setVisible(false);
				mCircle.setVisible(false);
			}
		}
	}

	public GLatLng getCurrentLocation() {
		if (mCurLocation == null) return null;
		return new GLatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude());
	}

	/**
	 * Finds metres per pixel by measuring the map's bounding box along its southern edge and
	 * dividing by the view's width. For example, 1000 m over 500 px gives 2 m/px, so 30 px gives
	 * 60 m. A view width of 0 makes the double division yield infinity or NaN.
	 */
	private static float pixelsToMeters(GMapFragment view, GMap map, int distanceInPixels) {

		// width of view in pixels
		int widthInPixels = view.getView().getWidth();

		BBOX bbox = map.getBBOX();
		GLatLng left = new GLatLng(bbox.ymin, bbox.xmin);
		GLatLng right = new GLatLng(bbox.ymin, bbox.xmax);

		double widthInMeters = GeoUtils.distanceBetween(left.getLatitude(), left.getLongitude(), right.getLatitude(), right.getLongitude());

		// pixel * (meters per pixel) = distanceInMeters
		return (float)(distanceInPixels * (widthInMeters / (double)widthInPixels));
	}

	public void setAlwaysDrawArrow(boolean alwaysDrawArrow) {
	    GLVLocationManager manager = LocationManagerFactory.getLocationManager();
	    // The flag is stored before the location check, so a later forceRefresh applies it even
	    // when there is no location now.
	    mAlwaysDrawArrow = alwaysDrawArrow;
		if(manager.getLocation() == null) {
			mMarker.setIcon(DisplayableBitmapStore.drawGPSCursor(false, Color.GRAY));
			return;
		}
        if(mAlwaysDrawArrow) {
            mMarker.setIcon(getGPSCursor(true));
        }
        else {
            float maxCompassThreshold = Float.parseFloat(App.getPreferences().getString("app.debug.maxCompassThreshold", "3"));
            if (manager.getSpeedKmh() >= maxCompassThreshold) {
                mMarker.setIcon(getGPSCursor(true));
            } else {
                mMarker.setIcon(getGPSCursor(false));
            }
        }
	}

	private Bitmap getGPSCursor(boolean withArrow) {
		// The cursor colour comes from an integer preference and falls back to the electric blue
		// resource colour.
		return DisplayableBitmapStore.drawGPSCursor(withArrow, App.getPreferences().getInt("app.display.map.gpsCursor.color", App.getGlobalResources().getColor(R.color.colorBlueElectric)));
	}

}
