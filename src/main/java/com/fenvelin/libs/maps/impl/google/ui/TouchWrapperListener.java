/*
 * Callbacks fired by TouchableWrapperView for layout readiness, raw touches, interaction start,
 * update and end, and tap-based zoom gestures.
 */
package com.fenvelin.libs.maps.impl.google.ui;

import android.view.MotionEvent;

public interface TouchWrapperListener {
	public void onMapReady();
	public void onStartUserInteraction();
	public void onMapTouched(MotionEvent ev);
	public void onUpdateMapAfterUserInteraction();
	public void onEndUserInteraction();
	public void onMapZoomed();
	public void onMapDezoomed();
}
