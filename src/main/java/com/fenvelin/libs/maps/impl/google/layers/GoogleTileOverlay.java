package com.fenvelin.libs.maps.impl.google.layers;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.FenvelinMapGoogle;
import com.fenvelin.libs.maps.impl.google.OverlayTileProvider;
import com.fenvelin.libs.maps.layers.GTileOverlay;
import com.fenvelin.libs.maps.layers.TileLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Wraps a Google Maps TileOverlay whose tiles come from the parent TileLayer.
 */
public class GoogleTileOverlay implements GTileOverlay {
    private TileOverlay mTileOverlay = null;
    private GMap mMap = null;
    private TileLayer mParent = null;
    private String mName = "";
    private float mAlpha = 1f;

    public GoogleTileOverlay(TileLayer parent) {
        this.mParent = parent;
    }

    @Override
    public void setZIndex(int z) {
        // This only works once the overlay is bound to a map; before that, mTileOverlay is null.
        mTileOverlay.setZIndex(z);
    }

    @Override
    public int getZIndex() {
        // The native z-index is a float and is truncated to int here.
        return (int) this.mTileOverlay.getZIndex();
    }

    @Override
    public Object getNative() {
        return mTileOverlay;
    }

    @Override
    public void setMap(GMap map) {
        // Removing from the currently bound map if requested.
        if (map == null) {
            if (mTileOverlay != null) {
                // Removing from the map.
                mTileOverlay.remove();
            }

            // Removing the map from the parent layer.
            if (mMap != null) {
                // The bound map must be a FenvelinMapGoogle, otherwise this cast throws.
                FenvelinMapGoogle gmap = (FenvelinMapGoogle) mMap;
                // Checking membership first keeps the parent layer from being removed from or
                // added to the map's list twice.
                if(gmap.getOverlaysVector().contains(mParent)){
                    mMap.removeOverlay(mParent);
                }
                mMap = null;
            }
        }
        // Bind once in a while, or binding to another map.
        else {
            if (mMap != null && mMap != map) // Different map to be bound, but is already bound to another one.
            {
                // Rebinding to another map unbinds first. The recursive call then sees mMap as
                // null and takes the binding branch.
                this.setMap(null);
                this.setMap(map);
            } else if (mMap == null || mTileOverlay == null) // Binding the current object to the map.
            {
                // Passing the currently bound map again keeps its native overlay and doesn't reach
                // this branch.
                mMap = map;

                // Overlay options.
                TileOverlayOptions options = new TileOverlayOptions();
                // Tiles are served from the parent layer through this provider.
                OverlayTileProvider provider = new OverlayTileProvider(mParent);

                options.tileProvider(provider);

                // Adding to the map.
                mTileOverlay = ((GoogleMap) mMap.getNative()).addTileOverlay(options);
                // Fade-in is disabled on the new native overlay, and the alpha set so far applies.
                mTileOverlay.setFadeIn(false);
                mTileOverlay.setTransparency(1f - mAlpha);

                FenvelinMapGoogle gmap = (FenvelinMapGoogle) mMap;
                if(!gmap.getOverlaysVector().contains(mParent)){
                    mMap.addOverlay(mParent);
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
        this.setMap(null);
    }

    public void setTileOverlay(TileOverlay tileOverlay) {
        this.mTileOverlay = tileOverlay;
        if (this.mTileOverlay != null) {
            this.mTileOverlay.setZIndex(this.getZIndex());
        }
    }

    public void putMap(GMap map) {
        // Only the field is set. No native overlay is created, and the parent layer is not
        // registered with the map.
        mMap = map;
    }

    /**
     * This method is used to set a name to the overlay.
     * @param name a string as the layer name.
     */
    @Override
    public void setName(String name){
        this.mName = name;
    }

    /**
     * This method is used to return the name of the overlay.
     *
     * @return a string as the layer name.
     */
    @Override
    public String getName(){
        return this.mName;
    }

    @Override
    public void clearTileCache() {
        // Does nothing while the overlay is unbound.
        if(mTileOverlay != null){
            mTileOverlay.clearTileCache();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // The value is kept even while unbound, so getAlpha always returns the last value set.
        mAlpha = alpha;
        if(mTileOverlay != null){
            mTileOverlay.setTransparency(1f - alpha);
        }
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }
}
