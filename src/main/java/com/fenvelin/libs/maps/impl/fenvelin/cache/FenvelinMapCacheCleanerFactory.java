package com.fenvelin.libs.maps.impl.fenvelin.cache;

import com.fenvelin.libs.maps.cache.GMapCacheCleanerFactory;

/**
 * The cleaner factory of the app's own tile cache (TileCacheManager).
 */
public class FenvelinMapCacheCleanerFactory implements GMapCacheCleanerFactory {
}
