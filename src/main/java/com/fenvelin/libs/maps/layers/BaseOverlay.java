package com.fenvelin.libs.maps.layers;

import com.fenvelin.libs.maps.GMap;

/**
 * Anything a map holds as an overlay.
 */
public interface BaseOverlay {
    /** Attaches to the map, or detaches with null. */
    void setMap(GMap map);
}
