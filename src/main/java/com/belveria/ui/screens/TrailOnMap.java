package com.belveria.ui.screens;

import android.location.Location;
import android.view.MotionEvent;

import com.belveria.data.Trail;
import com.belveria.maps.layers.TrailLayer;
import com.belveria.maps.layers.drawing.TrailStyle;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.markers.GVectorObject;

/**
 * A trail on a map: its line, flags, places, photos and direction arrows, drawn by a TrailLayer in
 * the style of the trail preferences, the camera on its line. The layer joins the map once it is
 * ready (before, the map drops it).
 */
public class TrailOnMap implements GMapListener {

    private final GMap mMap;
    private final TrailLayer mLayer;

    public TrailOnMap(GMap map) {
        mMap = map;
        mLayer = new TrailLayer(map);
        mLayer.setStyle(TrailStyle.fromTrailPreferences());
        map.addListener(this);
        attach();
    }

    /** Shows the trail (null: none); a trail with a trace brings the camera onto it. */
    public void show(Trail trail) {
        mLayer.setTrail(trail);
        if (trail != null && trail.getDetails() != null && trail.getDetails().getTrace() != null
                && trail.getDetails().getTrace().getBBOX() != null) {
            mMap.goTo(trail.getDetails().getTrace().getBBOX());
        }
    }

    public void remove() {
        mMap.removeListener(this);
        mLayer.remove();
    }

    private void attach() {
        if (mLayer.getMap() == null && mMap.isReady()) mLayer.setMap(mMap);
    }

    @Override
    public void onMapReady() {
        attach();
    }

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
