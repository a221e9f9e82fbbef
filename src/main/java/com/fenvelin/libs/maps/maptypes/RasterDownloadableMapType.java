package com.fenvelin.libs.maps.maptypes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.fenvelin.libs.maps.libs.FenvelinTileProvider;
import com.fenvelin.libs.util.HttpResponse;
import com.fenvelin.libs.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

/**
 * A raster base map whose tiles are downloaded from getMapTileURL. Here tiles are fetched every
 * time and nothing is kept; TMSDownloadableMapType adds the cache. It also holds the zoom range of
 * the source, and the helpers that make a tile from other zoom levels: crop and enlarge a lower
 * level one (extrapolation), or merge four of the next level ("false HD").
 */
public abstract class RasterDownloadableMapType extends RasterMapType implements FenvelinTileProvider {

	/** "The source has no such tile"; compared by reference. */
	protected static final byte[] NO_TILE_DATA = new byte[0];

	private static final int DOWNLOAD_TIMEOUT = 30;
	/** Shown zoom limit when tiles above the source's maximum are extrapolated. */
	private static final int EXTRAPOLATED_MAX_ZOOM = 21;
	/** How many lower levels are searched for a tile to extrapolate from. */
	private static final int EXTRAPOLATION_LIMIT = 4;

	protected int minzoom = 0;
	protected int maxzoom = 18;
	private boolean mFalseHDEnabled = false;

	public RasterDownloadableMapType(String name) {
		mName = name;
	}

	public abstract String getMapTileURL(int x, int y, int z);

	public String getHttpAgent() {
		return null;
	}

	public void setMinZoom(int zoom) {
		minzoom = zoom;
	}

	public void setMaxZoom(int zoom) {
		maxzoom = zoom;
	}

	@Override
	public double getMinZoomLevel() {
		return minzoom;
	}

	@Override
	public double getMaxZoomLevel() {
		return isExtrapolationEnabled() ? Math.max(maxzoom, EXTRAPOLATED_MAX_ZOOM) : maxzoom;
	}

	/** The highest zoom the source serves. */
	public int getSourceMaxZoomLevel() {
		return maxzoom;
	}

	public boolean isExtrapolationEnabled() {
		return true;
	}

	public int getExtrapolationLimit() {
		return EXTRAPOLATION_LIMIT;
	}

	/** With "false HD", a tile is made of the four tiles of the next zoom level. */
	public void setFalseHDEnabled(boolean enabled) {
		mFalseHDEnabled = enabled;
	}

	public boolean isFalseHDEnabled() {
		return mFalseHDEnabled;
	}

	@Override
	public byte[] tileLoad(int x, int y, int z) {
		try {
			return getTile(x, y, z, true);
		} catch (Exception e) {
			return null;
		}
	}

	protected byte[] getTile(int x, int y, int z, boolean allowExtrapolation) throws Exception {
		return downloadTile(x, y, z);
	}

	protected Bitmap getTileBitmap(int x, int y, int z) {
		byte[] data = tileLoad(x, y, z);
		if (data == null || data == NO_TILE_DATA) return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The tile from the source, or null when it gives none, an error or no image. */
	protected byte[] downloadTile(int x, int y, int z) throws Exception {
		String url = getMapTileURL(x, y, z);
		if (url == null) return null;
		HttpURLConnection connection = HttpUtils.open(url, "GET", DOWNLOAD_TIMEOUT);
		if (getHttpAgent() != null) connection.setRequestProperty("User-Agent", getHttpAgent());
		HttpResponse response = null;
		try {
			response = new HttpResponse(connection);
			if (response.getCode() >= 400) return null;
			byte[] data = response.asBytes();
			return checkTile(data) ? data : null;
		} catch (java.io.IOException e) {
			return null;
		} finally {
			if (response != null) response.safeClose();
			else connection.disconnect();
		}
	}

	@Override
	public boolean tileSave(byte[] data, int x, int y, int z, boolean overwriteExisting) {
		return false;
	}

	@Override
	public byte[] tileOpen(int x, int y, int z) {
		return null;
	}

	@Override
	public boolean tileExists(int x, int y, int z) {
		return false;
	}

	/** Bytes per tile on average, for size estimates. */
	public long getAverageTileSize() {
		return 20000;
	}

	/** The tile at zoom targetZ that holds tile xy of zoom fromZ (targetZ below fromZ). */
	protected int[] tileCoordinatesForZoom(int[] xy, int targetZ, int fromZ) {
		int shift = fromZ - targetZ;
		return new int[]{xy[0] >> shift, xy[1] >> shift};
	}

	/** The crop part of src, enlarged to a whole tile (PNG). */
	protected byte[] drawExtrapolation(Bitmap src, Rect crop) {
		int size = src.getWidth();
		Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(tile).drawBitmap(src, crop, new Rect(0, 0, size, size), null);
		return encode(tile, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Four tiles (top left, top right, bottom left, bottom right; null leaves a part empty) shrunk
	 * into one tile of their size. Null when all four are missing.
	 */
	protected byte[] mergeBitmaps(Bitmap[] tiles, Bitmap.CompressFormat format) {
		int size = 0;
		for (Bitmap b : tiles) if (b != null) { size = b.getWidth(); break; }
		if (size == 0) return null;
		Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tile);
		int half = size / 2;
		for (int i = 0; i < 4; i++) {
			if (tiles[i] == null) continue;
			int left = (i % 2) * half, top = (i / 2) * half;
			canvas.drawBitmap(tiles[i], null, new Rect(left, top, left + half, top + half), null);
		}
		return encode(tile, format);
	}

	private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}
}
