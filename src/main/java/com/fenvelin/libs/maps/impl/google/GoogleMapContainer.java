/*
 * Hosts a Google-backed map view with a full-size TouchableWrapperView laid over it. It hands out
 * one lazily created GoogleControllerImpl that holds that overlay. The lifecycle callbacks do
 * nothing here.
 */
package com.fenvelin.libs.maps.impl.google;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenvelin.libs.maps.MapContainer;
import com.fenvelin.libs.maps.MapController;
import com.fenvelin.libs.maps.impl.google.ui.TouchableWrapperView;
import com.fenvelin.libs.util.GLog;

import java.lang.ref.WeakReference;

public class GoogleMapContainer extends MapContainer{

	private TouchableWrapperView mTouchView;
	
	private GoogleControllerImpl fenvelinMapInstance = null;
	
	
	public GoogleMapContainer(Context context) {
		super(context);
		setupView();
	}

	/**
	 * Runs from the constructor, so the overlay exists before getController can pass it to a
	 * controller.
	 */
	private void setupView(){		
		// Also add our touch view
		mTouchView = new TouchableWrapperView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(mTouchView,params);
		if(fenvelinMapInstance != null){
			fenvelinMapInstance.mTouchView = new WeakReference<>(mTouchView);
			mTouchView.setListener(fenvelinMapInstance);
		}
	}
	
	
	@Override
	public MapController getController() {
		// The first call builds the controller with no fragment and with the overlay from
		// setupView; every later call returns that same controller.
		if(fenvelinMapInstance == null){
			fenvelinMapInstance = new GoogleControllerImpl(null, mTouchView);
			GLog.v("lib-fenvelin-carto-google", "GMap reference created");
		}
		return fenvelinMapInstance;
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onDestroy() {
		
	}

}
