package com.fenvelin.libs.maps.layers;

import com.fenvelin.libs.maps.GMap;

/**
 * An engine's native side of an ObjectLayer.
 */
public interface GVectorOverlay extends IdentifiableOverlay {
    GMap getMap();
    void remove();
    void setAlpha(float alpha);
    float getAlpha();
}
