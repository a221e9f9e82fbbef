package com.fenvelin.libs.maps.layers;

/**
 * An engine's native side of a RasterLayer: the same thing as a GTileOverlay.
 */
public interface GRasterOverlay extends GTileOverlay {
}
