/*
 * Extends Google's SupportMapFragment so that its view carries a full-size TouchableWrapperView
 * overlay, and builds on demand one GoogleControllerImpl tied to both the fragment and that
 * overlay. The overlay and the controller can be created in either order, because onCreateView
 * links them when the controller already exists. onDestroy drops the controller, so a later
 * getFenvelinMap builds a fresh one. The marker, downloader and cleaner factories are new objects
 * on every call.
 */
package com.fenvelin.libs.maps.impl.google;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.FenvelinMapFragmentInterface;
import com.fenvelin.libs.maps.cache.GMapCacheCleanerFactory;
import com.fenvelin.libs.maps.cache.GMapCacheDownloaderFactory;
import com.fenvelin.libs.maps.impl.fenvelin.cache.FenvelinMapCacheCleanerFactory;
import com.fenvelin.libs.maps.impl.fenvelin.cache.FenvelinMapCacheDownloaderFactory;
import com.fenvelin.libs.maps.impl.google.markers.GoogleGMarkerFactory;
import com.fenvelin.libs.maps.impl.google.ui.TouchableWrapperView;
import com.fenvelin.libs.maps.markers.GMarkerFactory;
import com.fenvelin.libs.util.GLog;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.ref.WeakReference;

public class GoogleMapFragment extends SupportMapFragment implements FenvelinMapFragmentInterface, GMapFragment {
	
	
	private GoogleControllerImpl fenvelinMapInstance = null;
	private View mOriginalContentView;
	private TouchableWrapperView mTouchView;


	public GoogleMapFragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		mOriginalContentView = super.onCreateView(inflater,parent,savedInstanceState);
		// The parent's view must be a FrameLayout; any other type throws ClassCastException on
		// this cast.
		FrameLayout containerView = (FrameLayout)mOriginalContentView;
		

		// Also add our touch view
		mTouchView = new TouchableWrapperView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		containerView.addView(mTouchView,params);
		// A controller created before this view existed is rebound to the new overlay. Otherwise
		// getFenvelinMap passes the overlay when it builds the controller, and that is null if it
		// is called before onCreateView.
		if(fenvelinMapInstance != null){
			fenvelinMapInstance.mTouchView = new WeakReference<>(mTouchView);
			mTouchView.setListener(fenvelinMapInstance);
		}
		return mOriginalContentView;
	}
	
	
	@Override
	public View getView() {
		// Returns the map's own content view, which has the overlay as its child; it is null until
		// onCreateView has run.
		return mOriginalContentView;
	}

	@Override
	public GMap getFenvelinMap() {
		if(fenvelinMapInstance == null){
			// We grab the supportFragment and pass it to the Wrapper Class in order to work some magic
			fenvelinMapInstance = new GoogleControllerImpl(this, mTouchView);
			GLog.v("lib-fenvelin-carto-google", "GMap reference created");
		}
		return fenvelinMapInstance;
	}
	
	@Override
	public GMarkerFactory getMarkerFactory() {
		return new GoogleGMarkerFactory();
	}

	@Override
	public GMapCacheDownloaderFactory getDownloaderFactory() {
		return new FenvelinMapCacheDownloaderFactory();
	}

	@Override
	public GMapCacheCleanerFactory getCleanerFactory() {
		return new FenvelinMapCacheCleanerFactory();
	}

	@Override
	public void setVisibility(int visibility) {
		// Hides or shows the whole fragment through a transaction; any visibility other than GONE,
		// including INVISIBLE, shows it. An exception, for example when no fragment manager is
		// attached, is caught, and the call then has no effect.
		try{
			if(visibility == View.GONE){
				getFragmentManager().beginTransaction().hide(this).commit();
			} else {
				getFragmentManager().beginTransaction().show(this).commit();
			}
		}catch(Exception e){
		}
			
	}

	@Override
	public void onDestroy() {
		// Clean all markers before destroying the map object. This prevents leaks
		if(fenvelinMapInstance!=null && fenvelinMapInstance.getMarkers()!= null) fenvelinMapInstance.getMarkers().clear();
		// With the field null, getFenvelinMap builds a new controller if it is called again.
		fenvelinMapInstance = null;
		GLog.v("lib-fenvelin-carto-google", "GMap reference cleared");
		super.onDestroy();
	}

	public void applyLayoutParams(FrameLayout.LayoutParams params) {
		// Requires onCreateView to have run, since this method and getLayoutParams both use the
		// stored content view; getLayoutParams also assumes its params are
		// FrameLayout.LayoutParams.
		mOriginalContentView.setLayoutParams(params);
		mOriginalContentView.invalidate();
	}

	public FrameLayout.LayoutParams getLayoutParams(){
		return (FrameLayout.LayoutParams) mOriginalContentView.getLayoutParams();
	}

}
