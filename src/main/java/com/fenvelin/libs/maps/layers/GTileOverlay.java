/*
 * Describes a tile overlay on a GMap, with its map, alpha, tile cache and removal.
 */
package com.fenvelin.libs.maps.layers;

import com.fenvelin.libs.maps.GMap;

public interface GTileOverlay extends IdentifiableOverlay {
    void remove();
    void clearTileCache();
    void setMap(GMap map);
    GMap getMap();
    void setAlpha(float alpha);
    float getAlpha();
}
