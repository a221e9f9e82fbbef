/*
 * A circle on a Google map that keeps every style value in its fields and copies it to a native
 * Circle once attached. Before setMap gets a map, the setters only update fields; attaching builds
 * CircleOptions from them, adds the circle to the native GoogleMap, takes its id as the unique ID
 * and registers this object in the controller's marker list. Detaching undoes each of these steps
 * and clears the ID, and remove is the same as setMap(null). Attributes and the parent are
 * free-form values held only by this object.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import android.graphics.Color;

import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.maps.markers.GCircle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

import java.util.HashMap;

public class GoogleCircle implements GCircle {

	private GMap                    mMap;
	/**
	 * Null until the first attach, the native circle's id while attached, and an empty string
	 * after detaching.
	 */
	private String                  mUniqueID;
	private GLatLng                 mPosition = new GLatLng(0, 0);
	/**
	 * Radius in metres, as the Google Circle uses it; this and the defaults below are used by the
	 * first attach when no setter changed them.
	 */
	private float                   mRadius = 20;
	private float                   mStrokeWidth = 2;
	private int                     mStrokeColor = Color.BLACK;
	private int                     mFillColor = Color.TRANSPARENT;
	private boolean                 mVisible = true;
	private Circle                  mNative = null;
	/**
	 * Read only when the native circle is created in setMap.
	 */
	private int                     mZIndex = 200;
	private HashMap<String, Object> mAttributes = new HashMap<String, Object>();
	private Object                  mParent = null;

	@Override
	public String getUniqueID() {
		return mUniqueID;
	}

	private void setUniqueID(final String id) {
		mUniqueID = id;
	}

	@Override
	public void setPosition(final GLatLng position) {
		mPosition = position;
		if (mNative != null) {
			mNative.setCenter(GoogleConverter.LatLngFromGLatLng(position));
		}
	}

	@Override
	public GLatLng getPosition() {
		return mPosition;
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
	public void setMap(final GMap map) {
		if (map == null) {
			// The check on mMap makes a second detach do nothing.
			if (mMap != null) {
				((GoogleControllerImpl) mMap).getMarkers().remove(this);
				mMap = null;
				// mNative keeps pointing at the removed circle, so the setters after this still
				// forward to it.
				mNative.remove();
				mUniqueID = "";
			}
		} else {
			// Moving to a different map detaches from the old one first; the same map again does
			// nothing.
			if (mMap != null && mMap != map) {
				setMap(null);
				setMap(map);
			} else if (mMap == null) {
				// Options are taken from the fields, so values set earlier are kept: setRadius(50)
				// followed by setMap(map) draws a circle with a radius of 50 metres.
				final CircleOptions opt = new CircleOptions().center(GoogleConverter.LatLngFromGLatLng(mPosition)).radius(mRadius).strokeWidth(mStrokeWidth)
				                                           .strokeColor(mStrokeColor).fillColor(mFillColor).visible(mVisible).zIndex(mZIndex);
				// The map must be a GoogleControllerImpl whose native object is a GoogleMap; any
				// other GMap fails these casts.
				mNative = ((GoogleMap) ((GoogleControllerImpl) map).getNative()).addCircle(opt);
				// The unique ID comes from the native circle, so it changes with every new attach.
				mUniqueID = mNative.getId();
				mMap = map;
				((GoogleControllerImpl) mMap).getMarkers().add(this);
			}
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		mVisible = visible;
		if (mNative != null) {
			mNative.setVisible(visible);
		}
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setZIndex(final int z) {
		// Only stored; a native circle gets this value only when setMap creates it.
		mZIndex = z;
	}

	@Override
	public int getZIndex() {
		return mZIndex;
	}

	@Override
	public GMap getMap() {
		return mMap;
	}

	@Override
	public void setRadius(final float radius) {
		mRadius = radius;
		if (mNative != null) {
			mNative.setRadius(radius);
		}
	}

	@Override
	public float getRadius() {

		return mRadius;
	}

	@Override
	public void setStrokeWidth(final float width) {
		mStrokeWidth = width;
		if (mNative != null) {
			mNative.setStrokeWidth(width);
		}
	}

	@Override
	public void setStrokeColor(final int color) {
		mStrokeColor = color;
		if (mNative != null) {
			mNative.setStrokeColor(color);
		}
	}

	@Override
	public void setFillColor(final int color) {
		mFillColor = color;
		if (mNative != null) {
			mNative.setFillColor(color);
		}
	}

	@Override
	public void setAttribute(final String key, final Object value) {
		// Attributes live only in this object and are never passed to the native circle.
		mAttributes.put(key, value);
	}

	@Override
	public Object getAttribute(final String key) {
		return mAttributes.get(key);
	}

	@Override
	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	@Override
	public int getStrokeColor() {
		return mStrokeColor;
	}

	@Override
	public int getFillColor() {
		return mFillColor;
	}

	@Override
	public Object getParent() {
		return mParent;
	}

	@Override
	public void setParent(Object o) {
		mParent = o;
	}
}
