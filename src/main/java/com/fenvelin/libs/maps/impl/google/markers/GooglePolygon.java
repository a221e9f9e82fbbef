/*
 * Wraps a Google Maps Polygon behind GPolygon. Visibility and z-index are kept in fields and
 * pushed to the native polygon only while one exists, so they can be set before attaching. setMap
 * creates the native polygon, takes its id and adds the wrapper to the controller's marker list,
 * and setMap(null) or remove undoes all three. Attributes and parent stay in the wrapper and never
 * reach the native side.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GPolygon;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.HashMap;

/**
 * A polygon drawn as a Google Maps polygon, built in setMap from the kept settings. Its id is the
 * native polygon's, so the controller finds it on a click.
 */
public class GooglePolygon implements GPolygon {

	private GMap mMap;
	private Polygon mNative = null;
	private String mUniqueID = "";
	private boolean mVisible = true;
	private int mZIndex = 200;
	private HashMap<String, Object> mAttributes = new HashMap<String, Object>();
	private Object mParent = null;

	@Override
	public String getUniqueID() {
		return mUniqueID;
	}

	@Override
	public Object getNative() {
		return mNative;
	}

	@Override
	public void remove() {
		setMap(null);
	}

	@Override
	public void setMap(GMap map) {
		// Detaching acts only while attached, so a second remove does nothing. The wrapper leaves
		// the controller's list first, then the native polygon is removed and the id goes back to
		// empty.
		if (map == null) {
			if (mMap != null) {
				((GoogleControllerImpl) mMap).getMarkers().remove(this);
				mMap = null;
				mNative.remove();
				mNative = null;
				mUniqueID = "";
			}
		} else if (mMap != null && mMap != map) {
			// Moving to another map is a full detach followed by a fresh attach, so the new native
			// polygon brings a new id.
			setMap(null);
			setMap(map);
		} else if (mNative == null) {
			// The options carry only clickability and the stored visibility and z-index, with the
			// int z-index widened to the float the options take. Attaching again to the same map
			// skips this branch.
			mNative = ((GoogleMap) ((GoogleControllerImpl) map).getNative())
					.addPolygon(new PolygonOptions().clickable(true).visible(mVisible).zIndex(mZIndex));
			mUniqueID = mNative.getId();
			mMap = map;
			((GoogleControllerImpl) mMap).getMarkers().add(this);
		}
	}

	@Override
	public GMap getMap() {
		return mMap;
	}

	@Override
	public GMarker getMarker() {
		// Nothing sets a marker on a polygon, so clicks go through its parent polygon's marker.
		return null;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	public void setVisible(boolean visible) {
		mVisible = visible;
		if (mNative != null) mNative.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setZIndex(int zIndex) {
		mZIndex = zIndex;
		if (mNative != null) mNative.setZIndex(zIndex);
	}

	@Override
	public int getZIndex() {
		return mZIndex;
	}

	@Override
	public void setAttribute(String key, Object value) {
		mAttributes.put(key, value);
	}

	@Override
	public Object getAttribute(String key) {
		return mAttributes.get(key);
	}

	@Override
	public Object getParent() {
		return mParent;
	}

	@Override
	public void setParent(Object parent) {
		mParent = parent;
	}
}
