package com.belveria.maps.dynamical;

import com.fenvelin.libs.maps.maptypes.RasterDownloadableMapType;

/**
 * A map type of the SITY platform: a raster map type (TMS or styled) with the zoom range and the HD
 * flag the platform gives it. Tiles come from the wrapped map type's URLs.
 */
public class SITYMapType extends RasterDownloadableMapType {

    private final RasterDownloadableMapType mMapType;
    private boolean mHD;

    public SITYMapType(RasterDownloadableMapType mapType) {
        super(mapType.name());
        mMapType = mapType;
    }

    @Override
    public String getMapTileURL(int x, int y, int z) {
        return mMapType.getMapTileURL(x, y, z);
    }

    @Override
    public String getHttpAgent() {
        return mMapType.getHttpAgent();
    }

    @Override
    public long getAverageTileSize() {
        // HD tiles weigh half as much again.
        return isHD() ? (long) (mMapType.getAverageTileSize() * 1.5) : mMapType.getAverageTileSize();
    }

    public void setHD(boolean hd) {
        mHD = hd;
    }

    public boolean isHD() {
        return mHD;
    }
}
