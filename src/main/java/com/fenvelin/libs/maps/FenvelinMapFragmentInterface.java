package com.fenvelin.libs.maps;

import com.fenvelin.libs.maps.cache.GMapCacheCleanerFactory;
import com.fenvelin.libs.maps.cache.GMapCacheDownloaderFactory;
import com.fenvelin.libs.maps.markers.GMarkerFactory;

/**
 * What a map fragment offers: its map, its marker factory and the tile cache's downloader and
 * cleaner factories.
 */
public interface FenvelinMapFragmentInterface {
	GMap getFenvelinMap();
	GMarkerFactory getMarkerFactory();
	GMapCacheDownloaderFactory getDownloaderFactory();
	GMapCacheCleanerFactory getCleanerFactory();
	void setVisibility(int visibility);
}
