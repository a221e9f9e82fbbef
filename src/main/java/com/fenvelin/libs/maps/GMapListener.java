/*
 * Callbacks a map sends to each GMapListener registered through GMap.addListener: load and error,
 * clicks, long clicks and drags on the map and its markers, GPS fixes, camera changes and user
 * touches. Only onCameraMove has a default, so an implementer must supply every other method.
 */
package com.fenvelin.libs.maps;

import android.location.Location;
import android.view.MotionEvent;

import com.fenvelin.libs.maps.markers.GVectorObject;

/**
 * Map events. The native arguments (onNative*) are the engine's own objects.
 */
public interface GMapListener {
	void onMapError(int code);
	void onMapLoaded();
	void onMapReady();
	void onMapClick(GLatLng position);
	void onMapLongClick(GLatLng position);
	void onMarkerLongClick(GVectorObject object);
	void onInfoWindowClick(GVectorObject object);
	void onMarkerTrigger(GVectorObject object);
	void onMarkerClick(GVectorObject object);
	void onNativeInfoWindowClick(Object marker);
	void onNativeMarkerClick(Object marker);
	void onMarkerDrag(GVectorObject object);
	void onMarkerDragStart(GVectorObject object);
	void onMarkerDragEnd(GVectorObject object);
	/**
	 * This is android.location.Location, not the Location class of this package.
	 */
	void onGPSLocationChange(Location location);
	void onCameraChange(GCameraPosition position);
	void onUserStartInteractionOnMap();
	void onUserEndInteractionOnMap();
	void onUserInteractionOnMap(boolean touched);
	void onMapTouched(MotionEvent event);
	void onMapZoomed();
	void onMapDezoomed();

	/** While the camera moves; most listeners wait for onCameraChange. */
	default void onCameraMove() {
	}
}
