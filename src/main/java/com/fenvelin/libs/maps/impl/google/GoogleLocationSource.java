package com.fenvelin.libs.maps.impl.google;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.fenvelin.libs.maps.GLocationSource;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will report new locations to the library supplied by Google Maps, but will take them from a 
 * different LocationSource.
 */
public class GoogleLocationSource implements LocationSource {
	
	private OnLocationChangedListener mListener;
	private TimerTask mTimerTask;
	private Timer mTimer;
	private GLocationSource mBaseLocationSource;
	private GoogleMap mMap;

	
	public GoogleLocationSource(GoogleMap aMap, GLocationSource aBaseLocationSource){
		mBaseLocationSource = aBaseLocationSource;
		mMap = aMap;
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				if(mBaseLocationSource.isEnabled()){
					Location location = mBaseLocationSource.getLocation();
				
					// The map takes locations on the UI thread only
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if(mListener != null){
								mListener.onLocationChanged(location);
							}
						} });
				} else {
					// Use Handler to run in the UI thread
					Handler handler = new Handler(Looper.getMainLooper());
				    handler.post(new Runnable() {
				    	public void run() {
				    		mMap.getUiSettings().setScrollGesturesEnabled(true);
				    	} });
				}
				
			}
		};
		mTimer = new Timer();
		// Polls every 500 ms from construction until remove(), on the Timer's background thread.
		// The listener is called on the main thread. While the base source is disabled, every
		// tick re-enables scroll gestures on the main thread.
		mTimer.schedule(mTimerTask, 0, 500);
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Locations are delivered only between activate and deactivate. The timer keeps running
		// either way.
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;

	}

	public void remove(){
		mTimer.cancel();
	}
}
