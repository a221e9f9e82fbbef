package com.fenvelin.libs.storage;

import com.fenvelin.libs.maps.libs.MapCacheOptions;

import java.io.File;

/**
 * The storage the app keeps its offline data on.
 */
public class GLVStorageManager {

    /**
     * @return the space left for the tile cache, in MB
     */
    public static double getFreeStorageSpace() {
        return new File(MapCacheOptions.getInstance().getCacheStoragePath()).getUsableSpace() / (1024.0 * 1024.0);
    }
}
