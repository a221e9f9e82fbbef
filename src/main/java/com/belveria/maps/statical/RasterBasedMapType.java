package com.belveria.maps.statical;

import com.fenvelin.libs.maps.maptypes.RasterDownloadableMapType;
import com.fenvelin.staticmap.layers.Layer;

/**
 * A static map layer whose tiles come from a raster map type.
 */
public class RasterBasedMapType implements Layer {

    private final RasterDownloadableMapType mMapType;

    public RasterBasedMapType(RasterDownloadableMapType mapType) {
        mMapType = mapType;
    }
}
