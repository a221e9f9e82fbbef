package com.fenvelin.libs.maps.libs;

/**
 * Tiles are addressed by x, y and zoom in every method. tileLoad may use the network, while
 * tileOpen reads only the local cache.
 */
public interface FenvelinTileProvider {
    /**
     * Load tile bytes. Retrieve from local cache, or from web if not found
     */
    byte[] tileLoad(int x, int y, int zoom);

    /**
     * Save tile to cache.
     */
    boolean tileSave(byte[] data, int x, int y, int zoom, boolean overwriteExisting);

    /**
     * Open a tile from local cache. No web check
     */
    byte[] tileOpen(int x, int y, int zoom);

    boolean tileExists(int x, int y, int zoom);

    public String name();
}
