package com.fenvelin.libs.maps.markers;

import com.fenvelin.libs.maps.GMap;

/**
 * An object drawn on the map (marker, line, polygon, circle, image). Its settings are kept while
 * it is off the map and applied when it is put on one.
 */
public interface GVectorObject {
    /** The engine's id of its native object; empty while off the map. */
    String getUniqueID();
    Object getNative();
    void remove();
    void setMap(GMap map);
    GMap getMap();
    void setVisible(boolean visible);
    boolean isVisible();
    void setZIndex(int zIndex);
    int getZIndex();
    void setAttribute(String key, Object value);
    Object getAttribute(String key);
    Object getParent();
    void setParent(Object parent);
}
