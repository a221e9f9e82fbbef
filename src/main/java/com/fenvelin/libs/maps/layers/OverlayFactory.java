package com.fenvelin.libs.maps.layers;

/**
 * Makes an engine's native side of each kind of layer.
 */
public interface OverlayFactory {
    GRasterOverlay newRasterOverlay(RasterLayer parent);
    GTileOverlay newTileOverlay(TileLayer parent);
    GVectorOverlay newVectorOverlay(VectorLayer parent);
    GVectorOverlay newObjectOverlay(ObjectLayer parent);
}
