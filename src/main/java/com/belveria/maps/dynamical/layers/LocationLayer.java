/*
 * Draws the user's position as a flat cursor marker plus a circle showing accuracy, and both are
 * rebuilt each time the layer is attached to a map. Callers push fixes through setCurrentLocation
 * and heading through setCurrentOrientation, or call forceRefresh to pull state from the shared
 * location manager. forceRefresh also picks the cursor: gray for a last-known fix, and with an
 * arrow when forced or when speed reaches a threshold read from preferences. Most setters use the
 * markers without a null check, so they need an earlier setMap with a non-null map.
 */
package com.belveria.maps.dynamical.layers;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.fenvelin.R;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.geo.GLVLocationManager;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.layers.ObjectLayer;
import com.fenvelin.libs.maps.markers.GCircle;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerType;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.location.LocationManagerFactory;
import com.belveria.maps.layers.store.DisplayableBitmapStore;

public class LocationLayer extends ObjectLayer {

	/**
	 * Null until setMap is given a map, and set back to null by clear.
	 */
	private GMarker mMarker;
	private GCircle mCircle;
	private GMarker mGpsPositionProjectedMarker;
	private GMarker[] mTraceSample;
	private GMarker[] mTrace;
	private boolean mProjectionDebuggingInfoEnabled;
	private boolean mAlwaysDrawArrow;
	
	private Location mCurLocation = null;

	@Override
	public void setMap(GMap map) {
		// super first, so that getMap() inside buildMarkers returns the new map.
		super.setMap(map);
		if (map!=null) {
			buildMarkers();
		}
	}
	
	private void buildMarkers() {
		
		// Removes the markers from an earlier attach, so re-attaching does not leave duplicates.
		clear();
		
		mMarker = getMap().getMarkerFactory().newMarker();
		mMarker.setIcon(getGPSCursor(false));
		mMarker.setAnchor(.5,.6825f);
		mMarker.setZIndex(300);
		mMarker.setMarkerType(GMarkerType.FLAT);
		mMarker.setAutoPan(false);
		mMarker.setClickable(false);
		mMarker.setCalloutEnabled(false);
		// Tags the cursor so that code reading marker attributes can tell it apart from other
		// markers.
		mMarker.setAttribute("location", true);
		addMarker(mMarker);
		
		mCircle = getMap().getMarkerFactory().newCircle();
		mCircle.setStrokeWidth(2f);
		mCircle.setStrokeColor(Color.argb(255, 0, 0, 255));
		addMarker(mCircle);
	}
	
	/**
	 * A fix under 10 m accuracy hides the circle and leaves it where it was. Otherwise the circle
	 * is centered on the fix with the accuracy as its radius in meters: e.g. 25 shows a 25 m
	 * circle, and 8 hides it.
	 */
	public void setCurrentLocation(Location l) {
		mCurLocation = l;
		mMarker.setPosition(new GLatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude()));
		if (l.getAccuracy()<10) {
			mCircle.setVisible(false);
		} else {
			mCircle.setPosition(new GLatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude()));
			mCircle.setRadius(l.getAccuracy());
			mCircle.setVisible(true);
		}
	}
	
	/**
	 * Wraps the point in a Location so it takes the same path as a real fix.
	 */
	public void setCurrentLocation(GLatLng latlng, float accuracy) {
		Location l = new Location("Fenvelin");
		l.setLatitude(latlng.getLatitude());
		l.setLongitude(latlng.getLongitude());
		l.setAccuracy(accuracy);
		setCurrentLocation(l);
	}
	
	public void setCurrentOrientation(float orientationAzimuth) {
		// The only setter here that tolerates a detached layer.
		if (mMarker==null) return;
		mMarker.setRotation(orientationAzimuth);
	}

	public void clear() {
		
		if (mMarker!=null) {
			removeMarker(mMarker);
			mMarker = null;
		}
		if (mCircle!=null) {
			removeMarker(mCircle);
			mCircle = null;
		}
	}
	
	/**
	 * Three outcomes: a current fix, a last-known fix shown in gray, or both markers hidden.
	 */
	public void forceRefresh() {
		GLVLocationManager lm = LocationManagerFactory.getLocationManager();
		if (lm.isStarted()) {
			if (lm.isLocationValid()) {
				Location l = new Location("Fenvelin");
				l.setLatitude(lm.getLatitude());
				l.setLongitude(lm.getLongitude());
				l.setAccuracy((float)lm.getAccuracy());
				setCurrentLocation(l);
				mMarker.setVisible(true);
				if (lm.getAccuracy()<10) {
					mCircle.setVisible(false);
				} else {
					mCircle.setVisible(true);
				}
				if (mAlwaysDrawArrow) {
					mMarker.setIcon(getGPSCursor(true));
				} else {
					// The threshold is stored as a string in km/h and defaults to "3": at 3.0 km/h
					// the arrow is shown, and at 2.9 it is not. A stored value that is not a
					// number makes Float.parseFloat throw.
					float maxCompassThresholdKmh = Float.parseFloat(App.getPreferences().getString("app.debug.maxCompassThreshold", "3"));
					if (lm.getSpeedKmh() >= maxCompassThresholdKmh) {
						mMarker.setIcon(getGPSCursor(true));
					} else {
						mMarker.setIcon(getGPSCursor(false));
					}
				}
			} else if (lm.isLastLocationValid()) {
				Location l = new Location("Fenvelin");
				l.setLatitude(lm.getLastLatitude());
				l.setLongitude(lm.getLastLongitude());
				// A last-known fix is applied with its own accuracy, so the circle is placed and sized
				// on it.
				l.setAccuracy((float)lm.getLastAccuracy());
				setCurrentLocation(l);
				mMarker.setVisible(true);
				if (lm.getLastAccuracy()<10) {
					mCircle.setVisible(false);
				} else {
					mCircle.setVisible(true);
				}
				// A last-known fix always gets a gray cursor without an arrow, whatever color is
				// set in preferences.
				mMarker.setIcon(DisplayableBitmapStore.drawGPSCursor(false, Color.GRAY));
			} else {
				mMarker.setVisible(false);
				mCircle.setVisible(false);
			}
		} else {
			if (lm.isLastLocationValid()) {
				Location l = new Location("Fenvelin");
				l.setLatitude(lm.getLastLatitude());
				l.setLongitude(lm.getLastLongitude());
				l.setAccuracy((float)lm.getLastAccuracy());
				setCurrentLocation(l);
				mMarker.setVisible(true);
				if (lm.getLastAccuracy()<10) {
					mCircle.setVisible(false);
				} else {
					mCircle.setVisible(true);
				}
				mMarker.setIcon(DisplayableBitmapStore.drawGPSCursor(false, Color.GRAY));
			} else {
				mMarker.setVisible(false);
				mCircle.setVisible(false);
			}
			// Cleared after setCurrentLocation, so getCurrentLocation returns null while the
			// marker still shows the last fix; the flag is written with commit, which saves it
			// synchronously.
			mCurLocation = null;
			SharedPreferences.Editor editor = App.getPreferences().edit();
			editor.putBoolean("app.logic.locationFound", false);
			editor.commit();
		}
	}
	
	/**
	 * Multiplies the given pixel count by the view width divided by the
	 * distance in meters spanned by the bottom edge of the map's bounding box.
	 */
	private static float pixelsToMeters(GMapFragment mapFragment, GMap map, int pixels) {
		int width = mapFragment.getView().getWidth();
		BBOX bbox = map.getBBOX();
		double ymin = bbox.ymin;
		GLatLng left = new GLatLng(ymin, bbox.xmin);
		GLatLng right = new GLatLng(ymin, bbox.xmax);
		return (float) (pixels * ((double) width / GeoUtils.distanceBetween(left.getLatitude(), left.getLongitude(), right.getLatitude(), right.getLongitude())));
	}
	
	/**
	 * Same cursor choice as forceRefresh, except that having no location at all gives the gray
	 * cursor.
	 */
	public void setAlwaysDrawArrow(boolean value) {
    	GLVLocationManager lm = LocationManagerFactory.getLocationManager();
    	mAlwaysDrawArrow = value;
    	if (lm.getLocation()==null) {
    		mMarker.setIcon(DisplayableBitmapStore.drawGPSCursor(false, Color.GRAY));
    	} else if (mAlwaysDrawArrow) {
    		mMarker.setIcon(getGPSCursor(true));
    	} else {
    		float maxCompassThresholdKmh = Float.parseFloat(App.getPreferences().getString("app.debug.maxCompassThreshold", "3"));
			if (lm.getSpeedKmh() >= maxCompassThresholdKmh) {
				mMarker.setIcon(getGPSCursor(true));
    		} else {
    			mMarker.setIcon(getGPSCursor(false));
    		}
    	}
    }
	
	private Bitmap getGPSCursor(boolean includeArrow) {
		int defaultColor = App.getGlobalResources().getColor(R.color.colorBlueElectric);
    	// The cursor color is an int preference, falling back to colorBlueElectric.
    	int color = App.getPreferences().getInt("app.display.map.gpsCursor.color", defaultColor);
    	return DisplayableBitmapStore.drawGPSCursor(includeArrow, color);
	}
	
	/**
	 * Returns a new GLatLng on each call, or null when no location is held.
	 */
	public GLatLng getCurrentLocation() {
		if (mCurLocation==null) return null;
		return new GLatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude());
	}
}
