package com.fenvelin.libs.maps.layers;

import com.fenvelin.libs.maps.libs.FenvelinTileProvider;

/**
 * An overlay of tiles it makes itself; the engine draws them above the base map. TileLayer is
 * the implementation, its native side a GRasterOverlay.
 */
public interface RasterLayer extends IdentifiableOverlay, FenvelinTileProvider {
}
