/*
 * Setters update their field and, once setMap has created the native marker, forward the same
 * value to it, so a marker can be configured before or after it is on a map. setMap moves the
 * marker between maps and keeps the GoogleControllerImpl's marker list in step with which map
 * holds the native marker; remove is a detach through it. The clickable, callout, auto-pan,
 * attribute and parent values never reach the native marker and are only kept for callers to read.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.maps.markers.GAnchor;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * A marker drawn as a Google Maps marker. Its settings are kept in fields and applied when the
 * native marker is created in setMap, like GoogleCircle. An anchor above 1 is in pixels of the
 * icon, otherwise a fraction of it.
 */
public class GoogleMarker implements GMarker {

	private GMap mMap;
	private Marker mNative = null;
	/**
	 * Empty while detached; set to the native marker's id on attach and reset to empty on detach.
	 */
	private String mUniqueID = "";
	private GLatLng mPosition = new GLatLng(0, 0);
	private Bitmap mIcon;
	private BitmapDescriptor mIconDescriptor;
	/**
	 * Default anchor as fractions of the icon: horizontal centre, bottom edge.
	 */
	private GAnchor mAnchor = new GAnchor(0.5, 1);
	private GMarkerType mType = GMarkerType.FLOATING;
	private float mRotation = 0f;
	private float mAlpha = 1f;
	private String mTitle;
	private String mDescription;
	private boolean mClickable = true;
	private boolean mCalloutEnabled = true;
	private boolean mAutoPan = true;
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
		// Detach: leave the controller's list, then remove and drop the native marker. A second
		// detach finds mMap null and does nothing.
		if (map == null) {
			if (mMap != null) {
				((GoogleControllerImpl) mMap).getMarkers().remove(this);
				mMap = null;
				mNative.remove();
				mNative = null;
				mUniqueID = "";
			}
		} else if (mMap != null && mMap != map) {
			// Moving to another map: detaching first leaves mNative null, so the next call takes
			// the create branch for the new map.
			setMap(null);
			setMap(map);
		} else if (mNative == null) {
			// Reached on attach while detached. A repeated setMap with the current map matches no
			// branch and does nothing.
			MarkerOptions options = new MarkerOptions()
					.position(GoogleConverter.LatLngFromGLatLng(mPosition))
					.icon(mIconDescriptor)
					.anchor(anchorU(), anchorV())
					.rotation(mRotation)
					.alpha(mAlpha)
					.flat(mType == GMarkerType.FLAT)
					.visible(mVisible)
					.zIndex(mZIndex)
					.title(mTitle)
					.snippet(mDescription);
			// The map must be a GoogleControllerImpl; it is cast to reach the GoogleMap that
			// creates the native marker.
			mNative = ((GoogleMap) ((GoogleControllerImpl) map).getNative()).addMarker(options);
			mUniqueID = mNative.getId();
			mMap = map;
			((GoogleControllerImpl) mMap).getMarkers().add(this);
		}
	}

	@Override
	public GMap getMap() {
		return mMap;
	}

	private float anchorU() {
		// Values above 1 are pixels turned into a fraction of the icon: x 24 on a 48-pixel-wide
		// icon gives 0.5. Without an icon the value is passed unchanged.
		if (mAnchor.x > 1 && mIcon != null) return (float) (mAnchor.x / mIcon.getWidth());
		return (float) mAnchor.x;
	}

	private float anchorV() {
		if (mAnchor.y > 1 && mIcon != null) return (float) (mAnchor.y / mIcon.getHeight());
		return (float) mAnchor.y;
	}

	@Override
	public void setPosition(GLatLng position) {
		mPosition = position;
		if (mNative != null) mNative.setPosition(GoogleConverter.LatLngFromGLatLng(position));
	}

	@Override
	public GLatLng getPosition() {
		return mPosition;
	}

	@Override
	public void setIcon(Bitmap icon) {
		mIcon = icon;
		if (icon == null) {
			mIconDescriptor = null;
		} else {
			// Icons with the same hashCode share one cached descriptor; it is created only when
			// the store has none under the key.
			String key = "B" + icon.hashCode();
			if (BitmapStore.getStore().getBitmapFromMemCache(key) == null) {
				BitmapStore.getStore().addBitmapToMemoryCache(key, BitmapDescriptorFactory.fromBitmap(icon));
			}
			// Read back from the store, so the descriptor used is whatever the store holds under
			// the key.
			mIconDescriptor = BitmapStore.getStore().getBitmapFromMemCache(key);
		}
		if (mNative != null) {
			// A cleared icon shows the default marker on an attached native marker.
			mNative.setIcon(mIconDescriptor == null ? BitmapDescriptorFactory.defaultMarker() : mIconDescriptor);
			// The anchor is sent again because a pixel anchor depends on the new icon's size.
			mNative.setAnchor(anchorU(), anchorV());
		}
	}

	@Override
	public void setAnchor(double x, double y) {
		setAnchor(new GAnchor(x, y));
	}

	@Override
	public void setAnchor(GAnchor anchor) {
		mAnchor = anchor;
		if (mNative != null) mNative.setAnchor(anchorU(), anchorV());
	}

	@Override
	public void setMarkerType(GMarkerType type) {
		mType = type;
		if (mNative != null) mNative.setFlat(type == GMarkerType.FLAT);
	}

	@Override
	public void setRotation(float rotation) {
		mRotation = rotation;
		if (mNative != null) mNative.setRotation(rotation);
	}

	@Override
	public void setAlpha(float alpha) {
		mAlpha = alpha;
		if (mNative != null) mNative.setAlpha(alpha);
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
		if (mNative != null) mNative.setTitle(title);
	}

	@Override
	public void setDescription(String description) {
		mDescription = description;
		if (mNative != null) mNative.setSnippet(description);
	}

	@Override
	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setCalloutEnabled(boolean enabled) {
		mCalloutEnabled = enabled;
	}

	@Override
	public boolean isCalloutEnabled() {
		return mCalloutEnabled;
	}

	@Override
	public void setAutoPan(boolean autoPan) {
		mAutoPan = autoPan;
	}

	@Override
	public boolean isAutoPan() {
		return mAutoPan;
	}

	@Override
	public void showCallout() {
		// Does nothing while detached.
		if (mNative != null) mNative.showInfoWindow();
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
