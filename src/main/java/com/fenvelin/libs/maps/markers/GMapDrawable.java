package com.fenvelin.libs.maps.markers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;

/**
 * An image laid on the ground, by centre and size in metres or by bounds.
 */
public interface GMapDrawable extends GVectorObject {
    void setPosition(GLatLng position, float widthInMeters, float heightInMeters);
    void setPosition(BBOX bounds);
    GLatLng getPosition();
    void setImage(Bitmap image);
    Bitmap getImage();
    void setRotation(float rotation);
    float getRotation();
    void setAnchor(GAnchor anchor);
    void setAnchor(double x, double y);
    GAnchor getAnchor();
}
