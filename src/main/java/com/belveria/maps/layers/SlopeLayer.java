/*
 * Serves tiles drawn by BitmapSlopatorFactory from DtmUtils.getHgtReader(), each encoded as PNG
 * and shown at 60% alpha. Tiles are produced only from zoom 14 up, and none are ever saved.
 */
package com.belveria.maps.layers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.layers.TileLayer;
import com.fenvelin.slopator.BitmapSlopatorFactory;
import com.belveria.location.DtmUtils;

import java.io.ByteArrayOutputStream;

public class SlopeLayer extends TileLayer {
    private BitmapSlopatorFactory mFactory = null;
    private static final double CELL_SIZE = 90f;
    private static final double MULTIPLIER = 1f;
    private static final int W = 1201;
    private static final int H = 1201;

    public SlopeLayer() {
        mFactory = BitmapSlopatorFactory.instance(DtmUtils.getHgtReader());
        setAlpha(0.6f);
    }

    @Override
    public String name() {
        return "Slopes";
    }

    @Override
    public byte[] tileLoad(int x, int y, int z) {
        if (z < 14)//Only load from zoom level 14
            return null;
        // tileExists always returns true, so every tile at zoom 14 or more is rendered on demand.
        if (tileExists(x, y, z))
            return tileOpen(x, y, z);

        return null;
    }

    @Override
    public boolean tileExists(int x, int y, int z) {
        return true;
    }

    @Override
    public byte[] tileOpen(int x, int y, int z) {
        Bitmap bitmap = mFactory.getTile(x, y, z);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        return bytes.toByteArray();
    }

    @Override
    public boolean tileSave(byte[] buffer, int x, int y, int z, boolean override) {
        return false;
    }

    /**
     * Clears both the factory's cache and the tile layer's cache.
     */
    public void clearCache() {
        mFactory.clearCache();
        clearTileCache();
    }
}
