/*
 * Wraps a Google Maps ground overlay, an image laid flat on the map, behind the library's drawable
 * interface. Its placement is either a center position with a size in meters or a bounding box;
 * each setPosition overload replaces the other, and a pending box is consumed when the overlay is
 * created. setMap builds the GroundOverlay from the stored fields and registers it in the
 * controller's marker list, while setMap(null) removes it. Image, rotation, visibility and
 * position are pushed to a live overlay; anchor and z-index are only read at creation. Bitmaps are
 * turned into descriptors through the shared BitmapStore cache.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.maps.markers.GAnchor;
import com.fenvelin.libs.maps.markers.GMapDrawable;
import com.fenvelin.libs.util.GLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import java.util.HashMap;

public class GoogleMapDrawable implements GMapDrawable {
    /**
     * Defaults give a 20 by 20 meter overlay at (0,0) until a position is set.
     */
    private GLatLng mPosition = new GLatLng(0,0);
    private float mRadius = 20f;
    private GMap mMap;
    private BitmapDescriptor mBitmap = null;
    private boolean mVisible = true;
    private GroundOverlay mNative = null;
    /**
     * Anchor values are fractions of the image size, so (1,1) pins the image's bottom-right corner
     * at the position.
     */
    private GAnchor mAnchor = new GAnchor(1,1);
    private String mUniqueID;
    private int mZIndex = 200;
    private float mOrientation = 0.0f;
    private float mWidth = 20f;
    private float mHeight = 20f;
    private HashMap<String, Object> mAttributes = new HashMap<String, Object>();
    /**
     * Non-null means the next creation places the overlay by this box instead of by mPosition.
     */
    private BBOX mBounds = null;
    private Object mParent = null;

    private void setUniqueID(String id){
        mUniqueID = id;
    }

    @Override
    public String getUniqueID() {
        return mUniqueID;
    }



    /**
     * Clearing the box makes the center-and-size form win at the next creation.
     */
    @Override
    public void setPosition(GLatLng position, float widthInMeters, float heightInMeters) {
        //Detect if position is given by bounds and reset it
        mBounds = null;
        //Set new position
        this.mPosition = position;
        mWidth = widthInMeters;
        mHeight = heightInMeters;
        if(mNative != null){
            mNative.setPosition(GoogleConverter.LatLngFromGLatLng(position));
            mNative.setDimensions(mWidth, mHeight);
        }
    }

    @Override
    public void setPosition(BBOX bounds) {
        // mPosition is left unchanged, so getPosition does not reflect the box.
        mBounds = bounds;
        if(mNative != null){
            mNative.setPositionFromBounds(GoogleConverter.LatLngBoundsFromBBOX(bounds));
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
    public void setMap(GMap map) {

        if(map == null){
            // Detaching acts only while attached, so calling remove twice does nothing the second
            // time.
            if(mMap != null) {
                ((GoogleControllerImpl) mMap).getMarkers().remove(this);
                mMap = null;
                mNative.remove();
                mUniqueID = "";
            }
        }else if(mMap != null && mMap != map){
            //First remove from current map, then add to the new one
            setMap(null);
            setMap(map);
        } else if(mMap == null) { //If none is set yet; the same map again keeps the overlay as it is
            //Create native
            GoogleMap googleMap = ((GoogleMap)((GoogleControllerImpl)map).getNative());
            GroundOverlayOptions options = new GroundOverlayOptions()
                    .image(mBitmap == null ? BitmapDescriptorFactory.defaultMarker() : mBitmap)
                    .anchor((float)mAnchor.x, (float)mAnchor.y)
                    .bearing(mOrientation)
                    .zIndex(mZIndex)
                    .visible(mVisible);
            if(mBounds != null){
                options.positionFromBounds(GoogleConverter.LatLngBoundsFromBBOX(mBounds));
                mWidth = options.getWidth();
                mHeight = options.getHeight();
                // The box is used once; mBounds is cleared after its width and height are read
                // back.
                mBounds = null;
            } else {
                options.position(GoogleConverter.LatLngFromGLatLng(mPosition), mWidth, mHeight);
            }
            mNative = googleMap.addGroundOverlay(options);
            // The id comes from the native overlay, which exists only after addGroundOverlay.
            mUniqueID = mNative.getId();
            mMap = map;

            //Add to map marker list
            ((GoogleControllerImpl)mMap).getMarkers().add(this);
        }
    }


    @Override
    public void setVisible(boolean flag) {
        mVisible = flag;
        if(mNative != null){
            mNative.setVisible(flag);
        }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setZIndex(int zIndex) {
        // Only stored; it reaches the map when the overlay is next created.
        mZIndex = zIndex;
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
    public void setParent(Object parent){
        mParent = parent;
    }

    public boolean isInRangeForClickEvent() {
        return false;
    }

    @Override
    public void setImage(Bitmap bitmap) {
        if(bitmap == null){
            mBitmap = null;
        }else {
            // The key depends on the bitmap's hash code, so the same bitmap reuses its cached
            // descriptor.
            String key = "B" + bitmap.hashCode();
            BitmapDescriptor desc = BitmapStore.getStore().getBitmapFromMemCache(key);
            if (desc != null) {
                mBitmap = desc;
            } else {
                BitmapStore.getStore().addBitmapToMemoryCache(key, BitmapDescriptorFactory.fromBitmap(bitmap));
                // The new descriptor is stored first and then read back from the cache.
                mBitmap = BitmapStore.getStore().getBitmapFromMemCache(key);
            }
        }
        if(mNative != null){
            // Mirrors the creation rule: no bitmap means the default marker image.
            if(mBitmap == null) mNative.setImage(BitmapDescriptorFactory.defaultMarker());
            else mNative.setImage(mBitmap);
        }
    }

    @Override
    public void setRotation(float rotation) {
        mOrientation = rotation;
        if(mNative != null){
            // Bearing is in degrees clockwise from north.
            mNative.setBearing(mOrientation);
        }
    }

    @Override
    public float getRotation() {
        return mOrientation;
    }

    @Override
    public Bitmap getImage() {
        // Only the descriptor is kept, not the Bitmap, so this returns null.
        return null;
    }

    @Override
    public void setAnchor(GAnchor anchor) {
        // A ground overlay's anchor cannot be changed once created; the new value applies only
        // when the overlay is next created.
        mAnchor = anchor;
        if(mNative != null){
            GLog.w("lib-fenvelin-carto-google","Unable to set anchor when marker is created.");
        }
    }

    @Override
    public void setAnchor(double x, double y) {
        // Mutates the current GAnchor object in place, which a caller may also hold through
        // getAnchor or an earlier setAnchor.
        mAnchor.x = x;
        mAnchor.y = y;
        setAnchor(mAnchor);
    }

    @Override
    public GAnchor getAnchor() {
        return mAnchor;
    }

    public void resize() {
    }
}
