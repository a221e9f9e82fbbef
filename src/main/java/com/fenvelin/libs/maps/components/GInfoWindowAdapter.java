package com.fenvelin.libs.maps.components;

import android.view.View;

import com.fenvelin.libs.maps.markers.GMarker;

/**
 * The app's view for a marker's callout.
 */
public interface GInfoWindowAdapter {
	View getInfoWindowContents(GMarker marker);
}
