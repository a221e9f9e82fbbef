package com.fenvelin.libs.maps.libs;

import com.fenvelin.libs.app.App;

import java.io.File;

/**
 * Settings of the tile cache: where it lives and how many browsed tiles it keeps (preference
 * app.map.cache.maxTiles; tiles of downloaded areas don't count).
 */
public class MapCacheOptions {

	private static final String DEFAULT_MAXIMUM_MAP_TILES = "5000";
	private static MapCacheOptions sInstance;

	public static synchronized MapCacheOptions getInstance() {
		if (sInstance == null) sInstance = new MapCacheOptions();
		return sInstance;
	}

	/** Integer.MAX_VALUE means no limit. */
	public int getMaximumMapTiles() {
		return Integer.parseInt(App.getPreferences().getString("app.map.cache.maxTiles", DEFAULT_MAXIMUM_MAP_TILES));
	}

	public String getCacheStoragePath() {
		File directory = new File(App.getApplication().getFilesDir(), "maptiles");
		directory.mkdirs();
		return directory.getAbsolutePath();
	}

	public String getCacheDatabaseName() {
		return "maptilecache.db";
	}
}
