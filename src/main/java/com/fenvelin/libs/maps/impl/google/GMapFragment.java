/*
 * Wraps the Google map fragment's view in a TouchableWrapper and hands out a FenvelinMapGoogle
 * built lazily from this fragment and that wrapper. onCreateView must run before getFenvelinMap,
 * or the map is built with a null wrapper. The framework receives the wrapper, while getView and
 * the layout methods act on the inner map view. onDestroy empties the markers and drops the map.
 */
package com.fenvelin.libs.maps.impl.google;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.FenvelinMapFragmentInterface;
import com.fenvelin.libs.maps.impl.google.ui.TouchableWrapper;
import com.fenvelin.libs.util.android.GLog;
import com.google.android.gms.maps.SupportMapFragment;

public class GMapFragment extends SupportMapFragment implements FenvelinMapFragmentInterface,com.fenvelin.libs.maps.GMapFragment{
    private FenvelinMapGoogle fenvelinMapInstance = null;
    private View mOriginalContentView;
    private TouchableWrapper mTouchView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inner view is kept so getView and the layout methods can reach it behind the
        // wrapper.
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);

        return mTouchView;
    }

    @Override
    public View getView() {
        // Callers of getView get the inner map view, not the wrapper that onCreateView returned.
        return mOriginalContentView;
    }

    /**
     * Simply returns the GMap interface of this fragment, creating it on first call.
     *
     * @return a valid GMap interface.
     */
    @Override
    public GMap getFenvelinMap() {
        if(fenvelinMapInstance == null) {
            fenvelinMapInstance = new FenvelinMapGoogle(this, mTouchView);
            GLog.v("lib-fenvelin-carto-google", "GMap reference created");
        }

        return fenvelinMapInstance;
    }

    public void setVisibility(int visibility){
        try {
            // Only GONE hides the fragment; VISIBLE and INVISIBLE both show it.
            if (visibility == View.GONE) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }else{
                getFragmentManager().beginTransaction().show(this).commit();
            }
        }catch(Exception e){
        }
    }

    @Override
    public void onDestroy() {
        // Markers are emptied before the reference is dropped, while the old map is still
        // reachable.
        if(fenvelinMapInstance != null && fenvelinMapInstance.getMarkers() != null){ // Clear markers
            fenvelinMapInstance.getMarkers().clear();
        }

        // The reference is dropped, so a later getFenvelinMap call builds a new GMap.
        fenvelinMapInstance = null;

        GLog.v("lib-fenvelin-carto-google", "GMap reference cleared");
        super.onDestroy();
    }

    public void applyLayoutParams(FrameLayout.LayoutParams params){
        // This works only after onCreateView, which made the inner view a child of the wrapper.
        mTouchView.updateViewLayout(mOriginalContentView,params);
        mOriginalContentView.invalidate();
    }

    public FrameLayout.LayoutParams getLayoutParams(){
        return (FrameLayout.LayoutParams)mOriginalContentView.getLayoutParams();
    }
}
