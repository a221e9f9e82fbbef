/*
 * Provides TMS map tiles from a local tile cache or from the network, and builds missing tiles
 * from nearby zoom levels. getTile is the hub: depending on the zoom compared with
 * getSourceMaxZoomLevel, on connectivity and on what the cache holds, it merges four child tiles,
 * crops an ancestor tile, reads the cache, or downloads and saves through downloadTile and
 * tileSave. tileLoad wraps getTile for display or forces a raw download, and tilePersist retries
 * that forced download and stores the checked bytes for an area download. Missing tiles are marked
 * by the NO_TILE_DATA and NO_TILE_OFFLINE arrays, which are always compared by reference.
 */
package com.fenvelin.libs.maps.maptypes;

import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.connectivity.FenvelinConnectivityManager;
import com.fenvelin.libs.maps.GTile;
import com.fenvelin.libs.maps.cache.GAreaDownload;
import com.fenvelin.libs.maps.cache.TileCacheManager;
import com.fenvelin.libs.maps.libs.FenvelinPersistentTileProvider;
import com.fenvelin.libs.maps.maptypes.store.NoTileStore;
import com.fenvelin.libs.util.HttpUtils;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.exceptions.HttpException;
import com.fenvelin.libs.util.exceptions.HttpNotFoundException;

public class TMSDownloadableMapType extends TMSMapType implements FenvelinPersistentTileProvider {

    private static final int MAPS_DOWNLOAD_TIMEOUT = 30;
    /**
     * Compared with ==, so only this exact array marks the offline placeholder, whatever its
     * contents.
     */
    protected static byte[] NO_TILE_OFFLINE = NoTileStore.createNoTileOffline();

    public TMSDownloadableMapType(String urlScheme, String name) {
        super(urlScheme, name);
    }

    /**
     * @return true if save process succeeded, false otherwise
     */
    @Override
    public boolean tilePersist(GAreaDownload download, int tileNumberX, int tileNumberY, int zoomLvl, boolean force_download) throws HttpNotFoundException {
        GLog.v("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - BEGIN");
        int tries = 0;
        // The retry count comes from preferences and defaults to 2. A non-numeric value makes
        // parseInt throw out of this method.
        int nbTries = Integer.parseInt(App.getPreferences().getString("app.debug.tileRetries", "2"));

        byte[] data = null;
        boolean badFileHeader = true;
        // tries runs from 0 up to nbTries inclusive, so the default of 2 allows 3 attempts; the
        // loop stops as soon as checkTile accepts the data.
        while (badFileHeader && tries <= nbTries) {
            GLog.v("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - tileLoad - try " + tries);
            try {
                data = tileLoad(tileNumberX, tileNumberY, zoomLvl, true, true);
                badFileHeader = !checkTile(data);
            } catch (HttpException e) {
                // A 404 is rethrown and ends the download of this tile. A 403 pushes tries past
                // the limit so the loop ends. Any other HTTP error is retried.
                if(e.getCode() == 404 || e.getCode() == 403) {
                    GLog.v("IGNFRMapType", "error "+e.getCode() +" - aborting this tile");
                    if(e.getCode() == 404) throw ((HttpNotFoundException) e);
                    tries = nbTries+1;
                }

            }
            tries++;
        }
        if (!badFileHeader && data != null) {
            GLog.v("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - Build a tile with the data contents (size: " + data.length + ")");
            GTile tile = new GTile(tileNumberX, tileNumberY, zoomLvl, this);
            tile.contents = data;
            boolean result;
            try {
                // The bytes come from a forced download, so they are stored with the area download
                // instead of being read back from the cache.
                result = TileCacheManager.instance().storeTile(download, tile, force_download, true);
                GLog.v("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - storeTile() returns " + result);
                return result;
            } catch (SQLiteConstraintException ex) {
                GLog.w("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - Failed at storeTile()", ex);
                return true;
            } catch (Exception ex) {
                GLog.w("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - Failed at storeTile()", ex);
                ex.printStackTrace();
                return false;
            }
        } else {
            GLog.v("IGNFRMapType", "tilePersists for " + tileNumberX + "," + tileNumberY + "," + zoomLvl + " - Failed Tile after " + nbTries + " tries");
            return false;
        }
    }

    @Override
    public byte[] tileLoad(final int tileNumberX, final int tileNumberY, final int zoomLvl) {
        byte[] data = null;
        try {
            // This path allows extrapolation and uses the cache; any HttpException results in
            // null.
            data = tileLoad(tileNumberX, tileNumberY, zoomLvl, true, false);
        }
        catch(HttpException e){
            // Ignored; no tile data is returned.
        }
        return data;
    }

    public byte[] tileLoad(final int tileNumberX, final int tileNumberY, final int zoomLvl, boolean allowExtrapolation, boolean forceDownload) throws HttpException {
        byte[] ret = null;
        try {
            // A forced download skips the cache and extrapolation and fetches the tile URL
            // directly. The bytes are not saved here.
            if (forceDownload) {
                final String baseUrl = getMapTileURL(tileNumberX, tileNumberY, zoomLvl);
                GLog.v("IGNFRMapType", "Getting " + baseUrl);
                ret = HttpUtils.download(baseUrl, MAPS_DOWNLOAD_TIMEOUT, true);
            } else {
                ret = this.getTile(tileNumberX, tileNumberY, zoomLvl, allowExtrapolation);
            }
        }
        catch(HttpException e){
            // Handled by the caller
            throw e;

        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected byte[] getTileFromPreviousZoomLevel(final int tx, final int ty, final int z, boolean use_online_source) throws Exception {
        // With source max 18, z 20 gives prev_z 18 and z 15 gives prev_z 14.
        int prev_z = getSourceMaxZoomLevel() < z ? getSourceMaxZoomLevel() : z - 1;
        int[] coords = tileCoordinatesForZoom(new int[]{tx, ty}, prev_z, z);
        // allow_extrapolation is false, so this lookup cannot start another extrapolation.
        byte[] data = getTile(coords[0], coords[1], prev_z, false, use_online_source);
        /**
         * If tile not found for max source zoom level, try lower level
         */
        if (data == null || data==NO_TILE_DATA || data==NO_TILE_OFFLINE) {
            int new_z = prev_z;
            // Walks down the zoom levels, stopping above getMinZoomLevel and after
            // getExtrapolationLimit tries, and keeps the first real tile found; prev_z follows it
            // so the crop factor matches.
            for (int i = 0; new_z > getMinZoomLevel() && i < getExtrapolationLimit(); i++, new_z--) {
                coords = tileCoordinatesForZoom(new int[]{tx, ty}, new_z, z);
                byte[] newData = getTile(coords[0], coords[1], new_z, false, use_online_source);
                if(newData!=null && newData!=NO_TILE_DATA && newData!=NO_TILE_OFFLINE){
                    data = newData;
                    prev_z = new_z;
                    break;
                }
            }
        }

        // Sentinels pass through unchanged, and a null result becomes NO_TILE_DATA, so no bitmap
        // decoding happens for them.
        if(data==null || data==NO_TILE_DATA) return NO_TILE_DATA;
        if(data == NO_TILE_OFFLINE) return NO_TILE_OFFLINE;

        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        int tileWidth = bm.getWidth();
        // Example with a 256 px tile and z - prev_z = 2: the factor is 4, so cropSize = 64, and tx 13
        // gives x = 13 % 4 = 1. The source columns are then 64 to 128.
        int cropSize = tileWidth / (int) Math.pow(2, (z - prev_z));
        int x = tx % (int) Math.pow(2, (z - prev_z));
        int y = ty % (int) Math.pow(2, (z - prev_z));
        // Selects the part of the ancestor bitmap that covers the requested tile and hands it to
        // drawExtrapolation.
        Rect src = new Rect(x * cropSize, y * cropSize, (x + 1) * cropSize, (y + 1) * cropSize);
        return drawExtrapolation(bm, src);
    }

    protected byte[] getTileFromNextZoomLevel(final int tx, final int ty, final int z, final boolean use_online_source) throws Exception {
        final Bitmap[] tiles;
        // Slots 0 to 3 hold the children at z + 1 in the order (2tx, 2ty), (2tx+1, 2ty), (2tx,
        // 2ty+1), (2tx+1, 2ty+1). A slot stays null if getTileBitmap fails.
        tiles = new Bitmap[4];

        Thread thread1 = new Thread() {
            @Override
            public void run(){
                tiles[0] = getTileBitmap(tx * 2, ty * 2, z + 1, use_online_source);
            }
        };
        thread1.start();
        Thread thread2 = new Thread() {
            @Override
            public void run(){
                tiles[1] = getTileBitmap(tx * 2 + 1, ty * 2, z + 1, use_online_source);
            }
        };
        thread2.start();
        Thread thread3 = new Thread() {
            @Override
            public void run(){
                tiles[2] = getTileBitmap(tx * 2, ty * 2 + 1, z + 1, use_online_source);
            }
        };
        thread3.start();
        Thread thread4 = new Thread() {
            @Override
            public void run(){
                tiles[3] = getTileBitmap(tx * 2 + 1, ty * 2 + 1, z + 1, use_online_source);
            }
        };
        thread4.start();

        // All four threads are joined before merging, because the array is filled from those
        // threads. After an interrupt the merge goes ahead with whatever slots are filled.
        try {
            thread1.join();
            thread2.join();
            thread3.join();
            thread4.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }



        return mergeBitmaps(tiles, Bitmap.CompressFormat.JPEG);
    }


    @Override
    protected byte[] getTile(final int tx, final int ty, final int z, final boolean allow_extrapolation) throws Exception {
        // Online mode follows the current connectivity state.
        return getTile(tx, ty, z, allow_extrapolation, FenvelinConnectivityManager.getInstance().isConnectionEnabled());
    }

    protected byte[] getTile(final int tx, final int ty, final int z, final boolean allow_extrapolation, boolean onlineMode) throws Exception {
        byte[] d = null;
        // The branch order matters. Below the source max zoom, false HD takes priority over the
        // cache; above it, extrapolation does. Only then is the cache checked, then offline
        // handling, and last a download.
        if (isFalseHDEnabled() && allow_extrapolation && z < getSourceMaxZoomLevel()) {
            d = getTileFromNextZoomLevel(tx, ty, z, onlineMode);
        }
        // tile downsampling check
        else if (isExtrapolationEnabled() && allow_extrapolation && z > getSourceMaxZoomLevel()) {
            // tile level greater than server Max zoom level, must extrapolate
            d = getTileFromPreviousZoomLevel(tx, ty, z, onlineMode);
        }
        // Tile existence in cache
        else if (tileExists(tx, ty, z)) {
            d = tileOpen(tx, ty, z);
        } else if (!onlineMode) {
            if (allow_extrapolation) {
                byte[] tmpFallbackData = getTileFromPreviousZoomLevel(tx, ty, z, false /*use only cached tiles*/);
                // An empty extrapolation is turned into NO_TILE_OFFLINE so callers can tell that
                // no network was tried.
                d = tmpFallbackData == NO_TILE_DATA ? NO_TILE_OFFLINE : tmpFallbackData;
            }
            else d = NO_TILE_OFFLINE;
        }
        // Tile retrieval attempt online
        else {
            GLog.i("getTile", "obtaining tile from Web z="+z+" x="+tx+" y="+ty);
            // downloadTile also stores a non-null result in the cache, so the next call finds it
            // through tileExists.
            d = downloadTile(tx, ty, z);

            // If nothing was obtained from the server, do processing fallback
            if (d == null) {
                GLog.i("getTile", "tile not obtained from Web z="+z+" x="+tx+" y="+ty);
                if (allow_extrapolation) {
                    GLog.i("getTile", "trying extrapolation");
                    byte[] tmpFallbackData = getTileFromPreviousZoomLevel(tx, ty, z, false /*use only cached tiles*/);
                    if(tmpFallbackData == NO_TILE_DATA){
                        GLog.i("getTile", "extrapolation failed");
                    }
                    else{
                        GLog.i("getTile", "extrapolation succeeded");
                    }
                    // Online, a failed extrapolation stays NO_TILE_DATA instead of the offline
                    // marker.
                    d = tmpFallbackData;
                } else d = NO_TILE_DATA;
            }
        }

        return d;
    }

    @Override
    protected Bitmap getTileBitmap(final int tx, final int ty, final int z) {

        return getTileBitmap(tx, ty, z, FenvelinConnectivityManager.getInstance().isConnectionEnabled());
    }

    protected Bitmap getTileBitmap(final int tx, final int ty, final int z, boolean onlineMode) {

        byte[] data;
        try {
            // The direct lookup does not extrapolate. Without a real tile, an ancestor is cropped
            // from cached tiles only. Any exception, including one from decoding a null array,
            // gives null.
            data = getTile(tx, ty, z, false, onlineMode);
            if (data != null && data!=NO_TILE_DATA && data!=NO_TILE_OFFLINE) return BitmapFactory.decodeByteArray(data, 0, data.length);
            data = getTileFromPreviousZoomLevel(tx, ty, z, false);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected byte[] downloadTile(int tx, int ty, int z) throws Exception {
        byte[] data = super.downloadTile(tx, ty, z);
        if (data == null) return null;
        // Saved without overwriting, and the result of the save is ignored; the bytes are returned
        // either way.
        tileSave(data, tx, ty, z, false);
        return data;
    }

    @Override
    public boolean tileSave(byte[] data, int tx, int ty, int z, boolean overwrite) {
        GTile tile = new GTile(tx, ty, z, this);
        tile.contents = data;
        boolean result;
        GLog.v("IGNFRMapType", "tileSave for " + tx + "," + ty + "," + z + " - data size: " + data.length);
        try {
            // A constraint violation counts as stored, while other runtime exceptions from the
            // store reach the caller.
            result = TileCacheManager.instance().storeTile(tile, overwrite, true);
            GLog.v("IGNFRMapType", "tileSave for " + tx + "," + ty + "," + z + " - storeTile() returns " + result);
            return result;
        } catch (SQLiteConstraintException ex) {
            GLog.w("IGNFRMapType", "tileSave for " + tx + "," + ty + "," + z + " - Failed", ex);
            return true;
        }
    }

    @Override
    public byte[] tileOpen(int tx, int ty, int z) {
        GTile tile = new GTile(tx, ty, z, this);
        // The cache lookup fills tile.contents, which is then returned as is.
        TileCacheManager.instance().getTile(tile);
        return tile.contents;
    }

    @Override
    public boolean tileExists(int tx, int ty, int z) {

        // Uses the check with onlyCheckCache set to false.
        return tileExists(tx, ty, z, false);
    }

    public boolean tileExists(int tx, int ty, int z, boolean onlyCheckCache) {
        GTile tile = new GTile(tx, ty, z, this);
        return TileCacheManager.instance().tileExists(tile, onlyCheckCache);
    }

    @Override
    public long getAverageTileSize() {
        return 25387; // 24.80 Ko
    }


}
