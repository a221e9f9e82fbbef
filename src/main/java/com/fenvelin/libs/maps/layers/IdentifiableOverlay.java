package com.fenvelin.libs.maps.layers;

/**
 * An overlay with a name and a z-index, backed by an engine's native object.
 */
public interface IdentifiableOverlay extends BaseOverlay {
    Object getNative();
    void setZIndex(int zIndex);
    int getZIndex();
    void setName(String name);
    String getName();
}
