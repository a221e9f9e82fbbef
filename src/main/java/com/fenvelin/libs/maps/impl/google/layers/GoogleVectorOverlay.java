package com.fenvelin.libs.maps.impl.google.layers;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.FenvelinMapGoogle;
import com.fenvelin.libs.maps.layers.GVectorOverlay;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.markers.GVectorObject;

/**
 * Vector overlays have no native Google object. Binding only registers the parent layer with the
 * map.
 */
public class GoogleVectorOverlay implements GVectorOverlay {
    private int mZIndex;
    private GMap mMap = null;
    private VectorLayer mParent = null;
    private String mName = "";

    public GoogleVectorOverlay(VectorLayer parent) {
        this.mParent = parent;
    }

    @Override
    public void setZIndex(int z) {
        // The value is pushed to every marker currently in the parent layer, and each marker must
        // be a GVectorObject. Markers added later are not updated from here.
        this.mZIndex = z;
        for(int i=0;i<mParent.getMarkers().size();i++){
            ((GVectorObject) mParent.getMarkers().get(i)).setZIndex(this.mZIndex);
        }
    }

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    @Override
    public void setMap(GMap map) {
        // Removing from the currently bound map if requested.
        if (map == null) {
            // Removing the map from the parent layer.
            if (mMap != null) {
                // The bound map must be a FenvelinMapGoogle, otherwise this cast throws.
                FenvelinMapGoogle gmap = (FenvelinMapGoogle) mMap;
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
                // Rebinding to another map unbinds first. The recursive call then binds to the new
                // map.
                this.setMap(null);
                this.setMap(map);
            } else // Binding the current object to the map.
            {
                mMap = map;

                FenvelinMapGoogle gmap = (FenvelinMapGoogle) mMap;
                // Checking membership first keeps the parent layer from being registered twice.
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

    public void putMap(GMap map) {
        // Only the field is set. The parent layer is not registered with the map.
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
    public Object getNative() {
        // This is always null because no native overlay object exists.
        return null;
    }
}
