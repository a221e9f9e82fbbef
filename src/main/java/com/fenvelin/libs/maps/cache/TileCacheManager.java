package com.fenvelin.libs.maps.cache;

import android.database.Cursor;

import com.belveria.data.db.SQLBuilder;
import com.fenvelin.libs.maps.GTile;
import com.fenvelin.libs.maps.libs.CacheFilesUtils;
import com.fenvelin.libs.maps.libs.MapCacheOptions;
import com.fenvelin.libs.util.android.GLog;

import java.io.File;

/**
 * This class is used to manage the map tile cache.
 */
public class TileCacheManager {
    /**
     * The instance of this class.
     */
    private static TileCacheManager __INSTANCE = null;

    /**
     * This method is used to retrieve the instance of this class.
     *
     * @return a valid instance of this class.
     */
    public synchronized static TileCacheManager instance() {
        // The instance is created lazily on the first call. The method is synchronized so that
        // concurrent first calls still create a single instance.
        if (__INSTANCE == null) {
            __INSTANCE = new TileCacheManager();
        }

        return __INSTANCE;
    }

    private TileCacheManager() {
        super();
    }

    /**
     * This method is used to store an existing tile for an area.
     *
     * @param area the area to store.
     * @param tile the selected tile.
     * @return True if the operation succeeded, or false otherwise.
     */
    public synchronized boolean storeExistingTileForArea(GAreaDownload area, GTile tile) {
        // The cache key is "x_y_z_" followed by the provider name. For example, x=3, y=5, z=12
        // gives "3_5_12_" plus that name. The other methods build the same key.
        String tileName = tile.x + "_" + tile.y + "_" + tile.z + "_" + tile.tileProvider.name();

        // Only the area link is written here. No Maptiles row or file is created, so the result is
        // always true.
        if (area != null) {
            GLog.i("MapTileCacheManager", "storeTile() - Inserting DownloadArea for " + tileName);
            TileCacheDatabase.instance().insertTileForAreaDownload(area, tileName);
        }

        return true;
    }

    /**
     * Stores the tile without linking it to any download area.
     */
    public boolean storeTile(GTile tile, boolean isPersistent, boolean forceSave) {
        return this.storeTile(null, tile, isPersistent, forceSave);
    }

    /**
     * This method is used to store a map tile in the cache.
     *
     * @param tile the tile to store.
     * @param isPersistent should the tile be saved in the database ?
     * @return True if the operation succeeded, or false otherwise.
     */
    public synchronized boolean storeTile(GAreaDownload area, GTile tile, boolean isPersistent, boolean forceSave) {
        // Tile properties.
        String tileName = tile.x + "_" + tile.y + "_" + tile.z + "_" + tile.tileProvider.name();

        // Adding the tile.
        if (area != null) {
            GLog.i("MapTileCacheManager", "storeTile() - Inserting DownloadArea for " + tileName);
            TileCacheDatabase.instance().insertTileForAreaDownload(area, tileName);
        }

        GLog.i("MapTileCacheManager", "storeTile() - for " + tileName);
        GLog.i("MapTileCacheManager", "storeTile() - Inserting MapTile for " + tileName);
        // The row must exist before the lookup below, because the target directory is read back
        // from the database entry for this name.
        TileCacheDatabase.instance().insertMapTile(tileName, forceSave, isPersistent);

        // Checking that the directory where the file should be saved exists.
        String directory = TileCacheDatabase.instance().getMapTileDirectoryFromDB(tileName);
        if (directory == null) {
            return false;
        }

        GLog.i("MapTileCacheManager", "storeTile() - directory get " + directory + " for " + tileName);

        // Saving the corresponding file.
        boolean saveResult = CacheFilesUtils.save(directory, tileName, tile.contents);
        GLog.i("MapTileCacheManager", "storeTile() - Saved file (res: " + saveResult + ") for " + tileName);

        // A failed file write removes the row again, so the database does not list a tile that has
        // no file.
        if (!saveResult) {
            GLog.i("MapTileCacheManager", "storeTile() - Delete Map Tile because of failed file save for " + tileName);
            // Deleting the tile from the database.
            TileCacheDatabase.instance().deleteTile(tileName, false);
        }

        return saveResult;
    }

    /**
     * This method is used to retrieve a map tile using the data stored in the cache.
     *
     * @param tile the tile to retrieve the data for.
     * @return the tile object, with null contents if the tile is not in the cache.
     */
    public GTile getTile(GTile tile) {
        // Tile properties.
        String tileName = tile.x + "_" + tile.y + "_" + tile.z + "_" + tile.tileProvider.name();

        // Retrieving the tile file directory.
        String directory;
        // A null directory means the tile is not cached.
        if ((directory = TileCacheDatabase.instance().getDirectoryForFile(tileName)) != null) {
            // Retrieving the file from disk.
            tile.contents = CacheFilesUtils.open(tileName, directory);
        } else {
            // The contents are reset to null so a cache miss never returns stale bytes held by the
            // caller's object. The caller's object is modified and returned.
            tile.contents = null;
        }

        // Updating the tile property.
        return tile;
    }

    /**
     * This method is used to determine if a tile exists in the cache.
     *
     * @param tile               the tile property.
     * @param checkPersistedOnly should the method only work on persitent tile ?
     * @return True if the tile exists ans is at a valid file, or False otherwise.
     */
    public boolean tileExists(GTile tile, boolean checkPersistedOnly) {
        // Tile properties.
        String tileName = tile.x + "_" + tile.y + "_" + tile.z + "_" + tile.tileProvider.name();

        // Checking that the tile exists.
        if (checkPersistedOnly && MapCacheOptions.getInstance().getMaximumMapTiles() != Integer.MAX_VALUE) {
            // This path is used only when persisted tiles are requested and a tile limit is set
            // (the maximum is not Integer.MAX_VALUE). Otherwise, having a directory entry counts
            // as existing.
            return TileCacheDatabase.instance().restoreDatabaseEntryIfFileExists(tileName);
        } else {
            return TileCacheDatabase.instance().getDirectoryForFile(tileName) != null;
        }
    }

    /**
     * This method is not implemented and always throws.
     *
     * @param tile the tile to delete.
     * @return never returns.
     * @throws UnsupportedOperationException always.
     */
    public synchronized boolean deleteTile(GTile tile) {
        throw new UnsupportedOperationException("Not implemented yet!");
    }

    /**
     * This method is used to delete tiles of a downloaded area.
     *
     * @param area the area to delete tiles of.
     * @return True if the operations suceeded, or false otherwise.
     */
    public synchronized boolean deleteTilesOfArea(GAreaDownload area) {
        // Order matters here. Area links are deleted first so the query below finds the tiles that
        // no other area still references. The area itself is deleted last.
        GLog.i("mapCleanup", "deleting entries in Maptiles_Downloads");
        // Erasing the caches tied to the area.
        String sql = new SQLBuilder()
                .delete("Maptiles_Downloads")
                .where("download_id = " + area.getID())
                .toSQL();
        // The area id is concatenated directly into the WHERE clause.
        TileCacheDatabase.instance().getWritableDatabase().execSQL(sql);

        // Erasing files that are no longer bound to an area.
        String allRowsQuery = "SELECT filename, xdir, ydir, zdir FROM Maptiles";
        // Rows whose filename starts with "EMPTY" are never selected, so they are never deleted
        // here.
        String tilesQuery = allRowsQuery + " WHERE filename NOT LIKE 'EMPTY%'";
        String unboundTilesQuery = tilesQuery + " AND filename NOT IN (SELECT filename FROM Maptiles_Downloads)";
        Cursor cursor = TileCacheDatabase.instance().getReadableDatabase().rawQuery(unboundTilesQuery, null);

        // Erasing the files.
        String filename, filepath;
        int xDir, yDir, zDir;
        while (cursor.moveToNext()) {
            filename = cursor.getString(0);
            xDir = cursor.getInt(1);
            yDir = cursor.getInt(2);
            zDir = cursor.getInt(3);
            // Files are laid out as cacheDir/z/y/x/filename. For example, z=12, y=5, x=3 gives
            // cacheDir/12/5/3/filename.
            filepath = TileCacheDatabase.obtainCacheDirectory().getAbsolutePath() + File.separator + zDir + File.separator + yDir + File.separator + xDir + File.separator + filename;

            TileCacheDatabase.instance().deleteTile(filename, filepath, true);
        }
        // The cursor is closed only after every selected tile has been deleted.
        cursor.close();

        GLog.i("mapCleanup", "deleting the area");
        // Erases the download area.
        TileCacheDatabase.instance().deleteAreaDownload(area);

        // This always returns true; failures are not reported through the result.
        return true;
    }
}
