/*
 * Creates map drawables backed by the Google Maps SDK. Each factory method returns a fresh
 * instance built with no arguments, so the GoogleMap passed to the constructor is only kept in a
 * package-visible field and never reaches the created objects.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import com.fenvelin.libs.maps.markers.GCircle;
import com.fenvelin.libs.maps.markers.GLine;
import com.fenvelin.libs.maps.markers.GMapDrawable;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GPolygon;
import com.fenvelin.libs.maps.markers.MarkerFactory;
import com.google.android.gms.maps.GoogleMap;

public class GoogleMarkerFactory implements MarkerFactory {

    GoogleMap mMap;
    public GoogleMarkerFactory(GoogleMap map){
        mMap = map;
    }

    @Override
    public GMarker newMarker() {
        return new GoogleMarker();
    }

    @Override
    public GLine newLine() {
        return new GoogleLine();
    }

    @Override
    public GPolygon newPolygon() {
        return new GooglePolygon();
    }

    @Override
    public GCircle newCircle() {
        return new GoogleCircle();
    }

    @Override
    public GMapDrawable newMapDrawable() {
        return new GoogleMapDrawable();
    }
}
