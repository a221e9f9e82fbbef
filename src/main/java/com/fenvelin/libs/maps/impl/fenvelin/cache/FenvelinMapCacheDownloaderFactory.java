package com.fenvelin.libs.maps.impl.fenvelin.cache;

import com.fenvelin.libs.maps.cache.GMapCacheDownloaderFactory;

/**
 * The downloader factory of the app's own tile cache (TileCacheManager).
 */
public class FenvelinMapCacheDownloaderFactory implements GMapCacheDownloaderFactory {
}
