/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): a tile
 * overlay that asks its TileProvider, on background threads, for each tile the map shows, once
 * per tile until its cache is cleared. It draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TileOverlay extends MapObject {

    private static final ExecutorService FETCHERS = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "tile-fetcher");
        thread.setDaemon(true);
        return thread;
    });

    private final TileProvider provider;
    private final Set<String> requested = ConcurrentHashMap.newKeySet();
    private float transparency;
    private boolean fadeIn = true;
    private int[] lastRange;

    public TileOverlay(String id, TileOverlayOptions options, Collection<? super MapObject> owner) {
        super(id, owner);
        provider = options.getTileProvider();
    }

    public void setTransparency(float transparency) { this.transparency = transparency; }
    public float getTransparency() { return transparency; }
    public void setFadeIn(boolean fadeIn) { this.fadeIn = fadeIn; }

    @Override
    public void remove() {
        lastRange = null;
        super.remove();
    }

    /** Forgets the tiles asked so far and asks again for those the map shows. */
    public void clearTileCache() {
        requested.clear();
        if (lastRange != null) requestTiles(lastRange[0], lastRange[1], lastRange[2], lastRange[3], lastRange[4]);
    }

    /** The stand-in map's call: the tiles of zoom z from (xmin, ymin) to (xmax, ymax) are shown. */
    public void requestTiles(int z, int xmin, int xmax, int ymin, int ymax) {
        lastRange = new int[]{z, xmin, xmax, ymin, ymax};
        if (!isVisible()) return;
        for (int x = xmin; x <= xmax; x++) {
            for (int y = ymin; y <= ymax; y++) {
                if (!requested.add(z + "/" + x + "/" + y)) continue;
                final int tx = x, ty = y;
                FETCHERS.execute(() -> provider.getTile(tx, ty, z));
            }
        }
    }
}
