package com.fenvelin.libs.maps.cache;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.exceptions.HttpNotFoundException;

import java.util.Date;

/**
 * Downloads the tiles of a map type over an area into the tile cache, bound to the area, from the
 * map type's lowest zoom to a highest one; also estimates how many tiles and bytes that takes.
 * The highest zoom of an area download shrinks as the area grows, so that the tile count stays
 * about the same.
 */
public class GMapCacheDownloader {

    public interface OnProgressListener {
        /** After each tile: how many were handled out of the total. */
        void onProgress(GMapCacheDownloader downloader, int done, int total);
    }

    /** Deepest zoom of an area download; reached by areas under 7 km². */
    public static final int MAX_ZOOM = 17;
    private static final double DEEPEST_AREA_KM2 = 7;

    private final TMSDownloadableMapType mMapType;
    private final GAreaDownload mArea;
    private final int mMaxZoom;
    private int mStored;
    private int mMissing;
    private int mFailed;

    public GMapCacheDownloader(TMSDownloadableMapType mapType, GAreaDownload area, int maxZoom) {
        mMapType = mapType;
        mArea = area;
        mMaxZoom = maxZoom;
    }

    /**
     * @param maxZoom a cap on the zoom, -1 for none
     * @return the highest zoom worth downloading over the box: MAX_ZOOM under 7 km², one level
     * less each time the area is four times larger
     */
    public static int getMaxZoomDependingOnArea(BBOX bbox, int maxZoom) {
        int zoom = MAX_ZOOM;
        for (double area = DEEPEST_AREA_KM2; bbox.getAreaKm2() >= area && zoom > 0; area *= 4) zoom--;
        return maxZoom < 0 ? zoom : Math.min(zoom, maxZoom);
    }

    /**
     * @param onlyMissing count only the tiles not yet in the cache
     * @return the number of tiles covering the box from the map type's lowest zoom to maxZoom
     */
    public static int estimateNumOfTiles(TMSDownloadableMapType mapType, BBOX bbox, int maxZoom, boolean onlyMissing) {
        int count = 0;
        for (int z = (int) mapType.getMinZoomLevel(); z <= maxZoom; z++) {
            int[] range = tileRange(bbox, z);
            if (!onlyMissing) {
                count += (range[2] - range[0] + 1) * (range[3] - range[1] + 1);
                continue;
            }
            for (int x = range[0]; x <= range[2]; x++)
                for (int y = range[1]; y <= range[3]; y++)
                    if (!mapType.tileExists(x, y, z, true)) count++;
        }
        return count;
    }

    /** @return the expected size in bytes of those tiles */
    public static double estimateSize(TMSDownloadableMapType mapType, BBOX bbox, int maxZoom, boolean onlyMissing) {
        return (double) estimateNumOfTiles(mapType, bbox, maxZoom, onlyMissing) * mapType.getAverageTileSize();
    }

    /** @return the tiles over the box at zoom z: {xmin, ymin, xmax, ymax} (y grows southwards) */
    static int[] tileRange(BBOX bbox, int z) {
        return new int[]{tileX(bbox.xmin, z), tileY(bbox.ymax, z), tileX(bbox.xmax, z), tileY(bbox.ymin, z)};
    }

    private static int tileX(double longitude, int z) {
        int n = 1 << z;
        return Math.max(0, Math.min(n - 1, (int) Math.floor((longitude + 180) / 360 * n)));
    }

    private static int tileY(double latitude, int z) {
        int n = 1 << z;
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n;
        return Math.max(0, Math.min(n - 1, (int) Math.floor(y)));
    }

    /**
     * Registers the area in the cache and downloads its tiles, on the calling thread. Tiles the
     * source hasn't (404) count as missing, those that failed otherwise as failed; the area is
     * completed when none failed.
     *
     * @return true when the area is completed
     */
    public boolean download(OnProgressListener listener) {
        TileCacheDatabase.instance().insertAreaDownload(mArea);
        int total = estimateNumOfTiles(mMapType, mArea.getBBOX(), mMaxZoom, false);
        int done = 0;
        for (int z = (int) mMapType.getMinZoomLevel(); z <= mMaxZoom; z++) {
            int[] range = tileRange(mArea.getBBOX(), z);
            for (int x = range[0]; x <= range[2]; x++) {
                for (int y = range[1]; y <= range[3]; y++) {
                    try {
                        // forced: the tile is kept with the area, not trimmed with the browsed ones
                        if (mMapType.tilePersist(mArea, x, y, z, true)) mStored++;
                        else mFailed++;
                    } catch (HttpNotFoundException e) {
                        mMissing++;
                    }
                    done++;
                    if (listener != null) listener.onProgress(this, done, total);
                }
            }
        }
        GLog.i("GMapCacheDownloader", mArea.getName() + ": " + mStored + " stored, " + mMissing + " missing, " + mFailed + " failed");
        mArea.setCompleted(mFailed == 0);
        TileCacheDatabase.instance().updateAreaDownloadDate(mArea, new Date());
        return mArea.isCompleted();
    }

    public int getStoredCount() {
        return mStored;
    }

    public int getFailedCount() {
        return mFailed;
    }
}
