package com.fenvelin.libs.maps.markers;

import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GLatLngPath;

import java.util.Vector;

/**
 * A line with a stroke and an outline, and an optional marker standing for it (callout, clicks).
 */
public interface GLine extends GVectorObject {
    void setMarker(GMarker marker);
    GMarker getMarker();
    void setPath(GLatLngPath path);
    GLatLngPath getPath();
    boolean isDashed();
    void setDashed(boolean dashed);
    void setStrokeWidth(float width);
    float getStrokeWidth();
    void setOutlineWidth(float width);
    float getOutlineWidth();
    void setStrokeColor(int color);
    int getStrokeColor();
    void setOutlineColor(int color);
    int getOutlineColor();
    GLatLng[] getCoordinatesArray();
    @Deprecated
    Vector<GLatLng> getCoordinates();
    void setClickable(boolean clickable);
    boolean isClickable();
}
