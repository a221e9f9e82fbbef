/*
 * Wraps a Google Maps polyline behind the library's line interface, keeping every property in
 * fields so it can be set before or after the line is placed on a map. setMap builds the native
 * polylines from those fields: a main stroke and, when the line is not dashed, a wider outline
 * polyline one z-level below it. It then registers the line in the controller's marker list, and
 * setMap(null) removes the natives and takes the line out of that list. Each setter stores its
 * value and pushes it to whichever native polylines exist, so the fields still describe the line
 * when it is re-added. An optional representative marker follows the line's map and visibility.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import android.graphics.Color;

import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLatLngPath;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GMarkerType;
import com.fenvelin.libs.util.GLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class GoogleLine implements GLine{

    /**
     * Empty while detached; set to the main polyline's id once added and reset to "" on removal.
     */
    private String mUniqueID = "";
    private GMap mMap;
    private Polyline mNative = null;
    /**
     * Drawn only when the line is not dashed at creation time; its width is stroke plus outline,
     * so the outline shows as a border around the stroke.
     */
    private Polyline mOutlineNative = null;
    private GMarker mRepresentativeMarker;

    private float mStrokeWidth = 2f;
    private float mOutlineWidth = 2f;
    private int mStrokeColor = Color.BLACK;
    private int mOutlineColor = Color.BLACK;
    /**
     * Replaced wholesale by setPath rather than edited in place.
     */
    private  Vector<GLatLng> mPoints = new Vector<GLatLng>();
    private boolean mVisible = true;
    /**
     * Applied to the main polyline; the outline always sits one below, at 199 by default.
     */
    private int mZIndex = 200;
    private HashMap<String, Object> mAttributes = new HashMap<String, Object>();
    private Object mParent = null;
    private boolean mClickable = true;
    private boolean mDashed = false;
    private GMarkerType mType = GMarkerType.FLOATING;

    @Override
    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public Object getNative() {
        return mNative;
    }
    public Object getOutlineNative(){return mOutlineNative;}

    @Override
    public void remove() {
        setMap(null);
    }

    /**
     * Three cases: detach, move to another map, or first attach; passing the map the line is
     * already on falls through every branch and changes nothing.
     */
    @Override
    public void setMap(GMap map) {
        if(map == null){
            // Must run before mMap is cleared, since mMap is the only route to the controller's
            // marker list.
            if(mMap != null) ((GoogleControllerImpl) mMap).getMarkers().remove(this);
            mMap = null;
            if(mNative != null) mNative.remove();
            if(mOutlineNative != null) mOutlineNative.remove();
            if(mRepresentativeMarker != null) mRepresentativeMarker.remove();
            mUniqueID = "";
            GLog.d(this, "Remove GoogleLine from map");
        } else if(mMap != null && mMap != map){
            //First remove from current map, then add to the new one
            setMap(null);
            // The setMap(null) call above has left mMap null, so this call takes the creation
            // branch.
            setMap(map);
            GLog.d(this, "Move GoogleLine from map to another map");
        } else if(mMap == null) { //If none is set yet; the same map again keeps the line as it is
            //Create native
            GoogleMap googleMap = (GoogleMap) ((GoogleControllerImpl)map ).getNative();

            // Built from the stored fields, so values set while the line was detached take effect
            // here.
            PolylineOptions options = new PolylineOptions()
                    .width(getStrokeWidth())
                    .zIndex(getZIndex())
                    .color(getStrokeColor())
                    .clickable(mClickable)
                    .visible(isVisible());
            if(mDashed){
                // Dash and gap lengths are in pixels: 30 drawn, then 20 skipped.
                options.pattern(Arrays.<PatternItem>asList(new Dash(30), new Gap(20)));
            }

            if(mPoints.size() > 0){
                for(int i = 0; i < mPoints.size(); i ++) {
                    options.getPoints().add(GoogleConverter.LatLngFromGLatLng(mPoints.get(i)));
                }
            }

            //Add Path
            mNative = googleMap.addPolyline(options);
            // A line created dashed gets no outline polyline, and setDashed never creates one
            // afterwards.
            if(!mDashed) {
                //Add outline
                PolylineOptions optionsOutline = new PolylineOptions()
                        .width(getStrokeWidth() + getOutlineWidth())
                        .zIndex(getZIndex() - 1)
                        .color(getOutlineColor())
                        .visible(isVisible());

                if (mPoints.size() > 0) {
                    for (int i = 0; i < mPoints.size(); i++) {
                        optionsOutline.getPoints().add(GoogleConverter.LatLngFromGLatLng(mPoints.get(i)));
                    }
                }
                // Same points as the main stroke, so the border follows it exactly.
                mOutlineNative = googleMap.addPolyline(optionsOutline);
            }
            //Map affectation
            mMap = map;
            // The id comes from the main polyline, which exists only after addPolyline.
            mUniqueID = mNative.getId();
            //add representative marker
            if(mRepresentativeMarker != null) mRepresentativeMarker.setMap(mMap);

            //Add to map marker list
            ((GoogleControllerImpl)mMap).getMarkers().add(this);

            GLog.d(this, "Add GoogleLine  to map");
        }
    }

    @Override
    public void setMarker(GMarker marker) {
            // The previous marker is kept so it can be removed when the marker is cleared.
            GMarker previousMarker = mRepresentativeMarker;
            mRepresentativeMarker = marker;
            if(marker == null) {
                if(previousMarker != null) previousMarker.remove();
            }else{
                // A marker that already has a map keeps it; otherwise it gets the line's current
                // map, which is null while the line is detached.
                if(mRepresentativeMarker.getMap() == null){
                    mRepresentativeMarker.setMap(mMap);
                }
            }
    }

    @Override
    public void setPath(GLatLngPath path) {
        // A fresh Vector, so a Vector obtained earlier from getCoordinates keeps the old points.
        mPoints = new Vector<GLatLng>();
        for(int i = 0; i < path.getCoordinates().size(); i ++) {
            // Coordinates are cast to GLatLng as they are copied.
            mPoints.add((GLatLng) path.getCoordinates().get(i));
        }
        // Each native polyline gets its own converted list, built from the same stored points.
        if(mNative != null){
            Vector<LatLng> allPoints = new Vector<LatLng>();
            for(int i = 0; i < mPoints.size(); i ++) {
                allPoints.add(GoogleConverter.LatLngFromGLatLng(mPoints.get(i)));
            }
            GLog.d(this, "Update GoogleLine Main Path with " + allPoints.size() + " elements");
            mNative.setPoints(allPoints);
        }
        if(mOutlineNative != null){
            Vector<LatLng> allPoints = new Vector<LatLng>();
            for(int i = 0; i < mPoints.size(); i ++) {
                allPoints.add(GoogleConverter.LatLngFromGLatLng(mPoints.get(i)));
            }
            GLog.d(this, "Update GoogleLine Outline Path with " + allPoints.size() + " elements");
            mOutlineNative.setPoints(allPoints);
        }
    }

    @Override
    public boolean isDashed() {
        return mDashed;
    }

    @Override
    public void setDashed(boolean dashed) {
        mDashed = dashed;
        if(mNative != null)
        {
            // Dashing hides the outline and clearing the dash shows it again, since a border
            // around a broken stroke is not drawn.
            if(mDashed){
                mNative.setPattern(Arrays.<PatternItem>asList(new Dash(30), new Gap(20)));
                if(mOutlineNative != null) mOutlineNative.setVisible(false);
            }
            else{
                mNative.setPattern(null);
                if(mOutlineNative != null) mOutlineNative.setVisible(true);
            }

        }
    }

    @Override
    public void setStrokeWidth(float width){
        mStrokeWidth = width;
        if(mNative != null){
            mNative.setWidth(width);
        }
    }
    @Override
    public void setOutlineWidth(float width){
        mOutlineWidth = width;
        if(mOutlineNative != null){
            // The native outline width is the sum: stroke 2 and outline 3 give a 5 pixel polyline.
            mOutlineNative.setWidth(getStrokeWidth() + width);
        }
    }
    @Override
    public void setStrokeColor(int color){
        mStrokeColor = color;
        if(mNative != null){
            mNative.setColor(color);
        }
    }
    @Override
    public void setOutlineColor(int color){
        mOutlineColor = color;
        if(mOutlineNative != null){
            mOutlineNative.setColor(color);
        }
    }
    /**
     * Visibility goes to both polylines and to the representative marker.
     */
    @Override
    public void setVisible(boolean flag){
        mVisible = flag;
        if(mNative != null){
            mNative.setVisible(flag);
        }
        if(mOutlineNative != null){
            mOutlineNative.setVisible(flag);
        }
        if(mRepresentativeMarker != null){
            mRepresentativeMarker.setVisible(flag);
        }
    }
    @Override
    public boolean isVisible(){
        if(mVisible){
            // Logs on every call, including the reads made while building the polylines in setMap.
            GLog.d(this, "GoogleLine is flagged visible");
        }else{
            GLog.d(this, "GoogleLine is flagged hidden");
        }
        return mVisible;
    }
    @Override
    public void setZIndex(int zIndex){
        mZIndex = zIndex;
        if(mNative != null){
            mNative.setZIndex(zIndex);
        }
        if(mOutlineNative != null){
            // Keeps the outline one level below the stroke: z-index 200 puts the outline at 199.
            mOutlineNative.setZIndex(zIndex - 1);
        }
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
    public GMarker getMarker() {
        return mRepresentativeMarker;
    }

    @Override
    public GLatLngPath getPath() {
        return new GLatLngPath(mPoints);
    }

    @Override
    public GLatLng[] getCoordinatesArray() {
        // Sized to the current point count, so toArray fills this array instead of allocating
        // another.
        GLatLng[] lines = new GLatLng[mPoints.size()];
        mPoints.toArray(lines);
        return lines;
    }

    @Override
    @Deprecated
    public Vector<GLatLng> getCoordinates() {
        // Returns the live field; setPath later swaps in a new Vector rather than changing this
        // one.
        return mPoints;
    }

    @Override
    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    @Override
    public float getOutlineWidth() {
        return mOutlineWidth;
    }


    @Override
    public int getStrokeColor() {
        return mStrokeColor;
    }

    @Override
    public int getOutlineColor() {
        return mOutlineColor;
    }

    @Override
    public void setClickable(boolean flag){
        mClickable = flag;
        // Only the main polyline takes clicks; the outline is created without the clickable
        // option.
        if(mNative != null){
            mNative.setClickable(flag);
        }
    }
    @Override
    public boolean isClickable( ){
        return mClickable ;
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

    @Override
    public int hashCode() {
        // The line's identity, as equals is, so a line without marker or whose marker moves keeps
        // its place in a hash set.
        return super.hashCode();
    }

}
