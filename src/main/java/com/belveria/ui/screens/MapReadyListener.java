package com.belveria.ui.screens;

import android.location.Location;
import android.view.MotionEvent;

import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.markers.GVectorObject;

/**
 * A screen's wait for its map: onMapReady only (the map takes overlays once it is ready).
 */
abstract class MapReadyListener implements GMapListener {
    @Override public void onMapError(int code) { }
    @Override public void onMapLoaded() { }
    @Override public void onMapClick(GLatLng position) { }
    @Override public void onMapLongClick(GLatLng position) { }
    @Override public void onMarkerLongClick(GVectorObject object) { }
    @Override public void onInfoWindowClick(GVectorObject object) { }
    @Override public void onMarkerTrigger(GVectorObject object) { }
    @Override public void onMarkerClick(GVectorObject object) { }
    @Override public void onNativeInfoWindowClick(Object marker) { }
    @Override public void onNativeMarkerClick(Object marker) { }
    @Override public void onMarkerDrag(GVectorObject object) { }
    @Override public void onMarkerDragStart(GVectorObject object) { }
    @Override public void onMarkerDragEnd(GVectorObject object) { }
    @Override public void onGPSLocationChange(Location location) { }
    @Override public void onCameraChange(GCameraPosition position) { }
    @Override public void onUserStartInteractionOnMap() { }
    @Override public void onUserEndInteractionOnMap() { }
    @Override public void onUserInteractionOnMap(boolean touched) { }
    @Override public void onMapTouched(MotionEvent event) { }
    @Override public void onMapZoomed() { }
    @Override public void onMapDezoomed() { }
}
