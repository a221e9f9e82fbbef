package com.fenvelin.libs.maps.layers;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.markers.GVectorObject;

import java.util.Vector;

/**
 * A set of markers, lines and circles put on the map and taken off it together. Its objects are
 * attached to the map while the layer is.
 */
public class ObjectLayer implements IdentifiableOverlay {

    private final Vector<GVectorObject> mMarkers = new Vector<GVectorObject>();
    private GVectorOverlay mOverlay;
    private int mZIndex;
    private String mName;

    @Override
    public Object getNative() {
        return mOverlay;
    }

    /**
     * Null detaches. The current map does nothing. Another map detaches from the old one first.
     */
    @Override
    public void setMap(GMap map) {
        if (map == null) {
            if (mOverlay != null) {
                GVectorOverlay overlay = mOverlay;
                mOverlay = null;
                overlay.remove();
            }
        } else if (mOverlay == null || mOverlay.getMap() != map) {
            if (mOverlay != null) setMap(null);
            mOverlay = map.getOverlayFactory().newObjectOverlay(this);
            mOverlay.setName(mName);
            mOverlay.setMap(map);
        }
    }

    public GMap getMap() {
        return mOverlay == null ? null : mOverlay.getMap();
    }

    /** Takes the layer off its map. */
    public void remove() {
        setMap(null);
    }

    public Vector<GVectorObject> getMarkers() {
        return mMarkers;
    }

    public void addMarker(GVectorObject marker) {
        mMarkers.add(marker);
        if (getMap() != null) marker.setMap(getMap());
    }

    public void removeMarker(GVectorObject marker) {
        mMarkers.remove(marker);
        marker.remove();
    }

    public void clearMarkers() {
        for (GVectorObject marker : new Vector<GVectorObject>(mMarkers)) {
            marker.remove();
        }
        mMarkers.clear();
    }

    @Override
    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
        if (mOverlay != null) mOverlay.setZIndex(zIndex);
    }

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    @Override
    public void setName(String name) {
        mName = name;
        if (mOverlay != null) mOverlay.setName(name);
    }

    @Override
    public String getName() {
        return mName;
    }
}
