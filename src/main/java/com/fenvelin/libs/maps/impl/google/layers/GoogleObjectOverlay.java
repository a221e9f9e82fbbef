/*
 * Stands for an object layer on a Google map that has no native overlay of its own: attaching or
 * detaching only registers the parent layer in the controller's overlay list, and the z-index is
 * pushed down to the parent's markers. setMap is the one path for attach, move and detach, and
 * remove goes through it. Alpha and name are stored only.
 */
package com.fenvelin.libs.maps.impl.google.layers;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.layers.GVectorOverlay;
import com.fenvelin.libs.maps.layers.ObjectLayer;

public class GoogleObjectOverlay implements GVectorOverlay {
	private ObjectLayer _parent;
	private GMap                                 mMap = null;
	private int                                  mZIndex;

	private float                                mAlpha = 1.0f;
	private String 								 mName = "";

	public GoogleObjectOverlay(ObjectLayer parent) {

		_parent = parent;
	}

	@Override
	public void setZIndex(final int zIndex) {
		mZIndex = zIndex;
		// Every marker of the parent layer is given this z-index.
		for (int i = 0; i < _parent.getMarkers().size(); i++) {
			_parent.getMarkers().get(i).setZIndex(mZIndex);
		}
	}

	@Override
	public int getZIndex() {
		return mZIndex;
	}


	@Override
	public void setMap(final GMap map) {
		// The contains checks keep the parent layer from being added to or removed from the
		// controller's list twice.
		if (map == null) {
			if (mMap != null) {
				if (((GoogleControllerImpl) mMap).getOverlaysVector().contains(_parent)) {
					mMap.removeOverlay(_parent);
				}
				mMap = null;
			}
		} else {
			// Moving to another map recurses: setMap(null) unregisters from the old map and clears
			// mMap, so the second call takes the attach branch.
			if (mMap != null && mMap != map) {
				setMap(null);
				setMap(map);
			} else {
				mMap = map;
				if (!((GoogleControllerImpl) mMap).getOverlaysVector().contains(_parent)) {
					mMap.addOverlay(_parent);
				}
			}
		}
	}

	@Override
	public GMap getMap() {
		return mMap;
	}

	@Override
	public void remove() {
		setMap(null);
	}

	@Override
	public void setAlpha(final float alpha) {
		mAlpha = alpha;
	}

	@Override
	public float getAlpha() {
		return mAlpha;
	}

	/**
	 * Sets the map reference without registering the parent layer, unlike setMap.
	 */
	public void putMap(final GMap map) {
		mMap = map;
	}

	@Override
	public void setName(final String name) {
		mName = name;

	}

	@Override
	public String getName() {
		return mName;
	}


	@Override
	public Object getNative() {
		return null;
	}
}
