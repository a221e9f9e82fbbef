package com.fenvelin.libs.maps.maptypes.store;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Images shown in place of a tile that can't be had.
 */
public class NoTileStore {

	private static final int TILE_SIZE = 256;

	/** A plain light grey tile (PNG), shown for a tile not cached while offline. */
	public static byte[] createNoTileOffline() {
		Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(0xdd, 0xdd, 0xdd));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
