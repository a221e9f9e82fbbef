/*
 * Keeps a raster layer's z-index and alpha so they outlive the overlay that draws it. setMap
 * creates an overlay through the map's overlay factory, applies the stored values, and removes the
 * overlay when the map is null.
 */
package com.fenvelin.libs.maps.layers;

import com.fenvelin.libs.maps.GMap;

public abstract class TileLayer implements RasterLayer {

    private GTileOverlay mOverlay;
    /**
     * These defaults are applied to each new overlay in setMap, and setters forward changes to a
     * live overlay.
     */
    private int mZIndex = 50;
    private float mAlpha = 1;

    protected String mName;

    @Override
    public final Object getNative() {
        return mOverlay;
    }

    @Override
    public final void setZIndex(int index) {
        mZIndex = index;
        if(mOverlay != null) mOverlay.setZIndex(index);
    }

    @Override
    public final int getZIndex() {
        return mZIndex;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    public final void setMap(GMap map){
        if(map == null){
            if(mOverlay != null){
                mOverlay.remove();
                mOverlay = null;
            }
        }
        else if(mOverlay == null || map != mOverlay.getMap()){
            if(mOverlay == null || map == mOverlay.getMap()) {
                mOverlay = map.getOverlayFactory().newTileOverlay(this);
                mOverlay.setMap(map);
                mOverlay.setZIndex(mZIndex);
                mOverlay.setAlpha(mAlpha);
            }
            else{
                setMap(null);
                setMap(map);
            }
        }
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        if(mOverlay != null)
            mOverlay.setAlpha(alpha);
    }

    public float getAlpha(){
        return mAlpha;
    }

    public final GMap getMap(){
        if(mOverlay == null) return null;
        return mOverlay.getMap();
    }

    public final void clearTileCache(){
        if(mOverlay != null)
            mOverlay.clearTileCache();
    }
}
