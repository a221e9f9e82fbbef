package com.fenvelin.libs.maps.libs;

import com.fenvelin.libs.maps.cache.GAreaDownload;
import com.fenvelin.libs.util.exceptions.HttpNotFoundException;

/**
 * Tile source that can also fetch tiles into persistent storage on behalf of an area download.
 */
public interface FenvelinPersistentTileProvider extends FenvelinTileProvider {

    /**
     * True if save process succeeded, false otherwise.
     */
    boolean tilePersist(GAreaDownload download, int x, int y, int level, boolean forceDownload) throws HttpNotFoundException;

    /**
     * Return the tile size in bytes on average, for predictions
     */
    long getAverageTileSize();

    public String name();

    /**
     * Highest zoom level the remote source itself serves.
     */
    public int getSourceMaxZoomLevel();
}
