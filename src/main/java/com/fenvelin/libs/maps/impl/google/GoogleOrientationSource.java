/*
 * Rotates a Google map to follow a GOrientationSource, polling it every 10 ms on a Timer thread
 * from construction until remove() cancels the timer. Map changes are posted to the main thread.
 * While the source is enabled, the camera bearing follows it and rotate gestures are off; while it
 * is disabled, each tick turns rotate gestures back on.
 */
package com.fenvelin.libs.maps.impl.google;

import android.os.Handler;
import android.os.Looper;

import com.fenvelin.libs.maps.GOrientationSource;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Timer;
import java.util.TimerTask;

public class GoogleOrientationSource {

	private GoogleMap mMap;
	private float mLastOrientation = 0.0f;
	private GOrientationSource mBaseOrientationSource;
	private TimerTask mTimerTask;
	private Timer mTimer;
	
	public GoogleOrientationSource(GoogleMap aMap, GOrientationSource aBaseOrientationSource){
		mBaseOrientationSource = aBaseOrientationSource;
		mMap = aMap;
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				if(mBaseOrientationSource.isEnabled()){
					float orientation = (float) mBaseOrientationSource.getOrientation();
					
					// Do not update map if the delta is really small
					if(StrictMath.abs(orientation - mLastOrientation)<0.1){
						return;
					}
					mLastOrientation = orientation;
					Handler handler = new Handler(Looper.getMainLooper());
				    handler.post(new Runnable() {
				    	public void run() {
				    		mMap.getUiSettings().setRotateGesturesEnabled(false);

							CameraPosition cameraPosition = 
									new CameraPosition.Builder(
											mMap.getCameraPosition()).bearing(orientation).build();
							mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				    	} });
				    
				} else {
					// Use Handler to run in the UI thread
					Handler handler = new Handler(Looper.getMainLooper());
				    handler.post(new Runnable() {
				    	public void run() {
				    		mMap.getUiSettings().setRotateGesturesEnabled(true);
				    	} });
				}
				
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, 10);
	}
	
	public void remove(){
		mTimer.cancel();
	}
}
