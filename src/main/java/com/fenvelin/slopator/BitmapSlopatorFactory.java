package com.fenvelin.slopator;

import android.graphics.Bitmap;

import com.fenvelin.dem.android.Singleton;
import com.fenvelin.dem.google.GoogleTile;
import com.fenvelin.libs.maps.TiledHgtReader;

/**
 * Slope tiles (256 x 256, Google/XYZ numbering) as Bitmaps, coloured by the default slope classes
 * and computed by the DEM code from the elevation the reader gives (3" tiles, 90 m cells).
 */
public class BitmapSlopatorFactory {
    private static final int SLOPE_CACHE = 8;
    private static final double MULTIPLIER = 1.0;
    private static final double CELL_SIZE = 90.0;
    private static BitmapSlopatorFactory sInstance;

    /** The first call's reader serves for good, as with Singleton. */
    public static synchronized BitmapSlopatorFactory instance(TiledHgtReader reader) {
        if (sInstance == null) sInstance = new BitmapSlopatorFactory(reader);
        return sInstance;
    }

    private BitmapSlopatorFactory(TiledHgtReader reader) {
        Singleton.initialize(reader, SLOPE_CACHE, MULTIPLIER, CELL_SIZE);
    }

    public Bitmap getTile(int x, int y, int z) {
        return new SlopesOnAndroid(Singleton.getSamples(x, y, z), GoogleTile.PIXELS_PER_TILE).getBitmap();
    }

    /** Drops the computed slopes and the read elevation, so new elevation data is read again. */
    public void clearCache() {
        Singleton.clearCache();
    }
}
