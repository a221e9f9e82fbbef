/*
 * Converts between screen points and GLatLng through the Google map's projection, converting
 * coordinate types with GoogleConverter, and estimates the map scale from the fragment's view
 * size.
 */
package com.fenvelin.libs.maps.impl.google;

import android.graphics.Point;

import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GProjection;
import com.fenvelin.libs.maps.impl.google.util.GoogleConverter;
import com.fenvelin.libs.util.android.GeoUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class GoogleProjection implements GProjection {
	
	private SupportMapFragment mFragment;
	private GoogleMap mMap;

	public GoogleProjection(GoogleMap aMap, SupportMapFragment aFragment){
		mMap = aMap;
		mFragment = aFragment;
	}

	@Override
	public GLatLng fromScreenLocation(Point aPoint) {
		LatLng gLoc = mMap.getProjection().fromScreenLocation(aPoint);
		return GoogleConverter.GLatLngFromLatLng(gLoc);
	}

	@Override
	public Point toScreenLocation(GLatLng aLoc) {
		LatLng gLoc = GoogleConverter.LatLngFromGLatLng(aLoc);
		return mMap.getProjection().toScreenLocation(gLoc);
	}
	
	@Override
	public float metersPerPixel(){
		// Measures the ground distance along the horizontal line through the middle of the view,
		// from the left edge to the right edge, and divides it by the view width. For example, 540
		// m across 1080 px gives 0.5 meters per pixel. The fragment's view must already exist.
		Point leftPoint = new Point(0,mFragment.getView().getHeight()/2);
		Point rightPoint = new Point(mFragment.getView().getWidth(),mFragment.getView().getHeight()/2);
		int pixels = mFragment.getView().getWidth();
		GLatLng ll1 = this.fromScreenLocation(leftPoint);
		GLatLng ll2 = this.fromScreenLocation(rightPoint);
		return (float) (GeoUtils.distanceBetween(ll1.getLatitude(), ll1.getLongitude(), ll2.getLatitude(), ll2.getLongitude())/pixels);
	}

	@Override
	public int pixelsPerMeter() {
		return 0;
	}
	
	
}
