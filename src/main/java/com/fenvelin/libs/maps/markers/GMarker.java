/*
 * Declares the point marker an engine supplies through GMarkerFactory.newMarker. Only signatures
 * are given here, so how the icon, the callout and clicks behave is up to each engine's
 * implementation.
 */
package com.fenvelin.libs.maps.markers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.GLatLng;

/**
 * A point marker with an icon, and an optional callout (title, description).
 */
public interface GMarker extends GVectorObject {
    void setPosition(GLatLng position);
    GLatLng getPosition();
    void setIcon(Bitmap icon);
    /**
     * x and y follow GAnchor's rule: for example 0.5, 1 puts the middle of the icon's bottom edge
     * on the position.
     */
    void setAnchor(double x, double y);
    void setAnchor(GAnchor anchor);
    void setMarkerType(GMarkerType type);
    void setRotation(float rotation);
    void setAlpha(float alpha);
    void setTitle(String title);
    void setDescription(String description);
    void setClickable(boolean clickable);
    boolean isClickable();
    void setCalloutEnabled(boolean enabled);
    boolean isCalloutEnabled();
    void setAutoPan(boolean autoPan);
    boolean isAutoPan();
    void showCallout();
}
