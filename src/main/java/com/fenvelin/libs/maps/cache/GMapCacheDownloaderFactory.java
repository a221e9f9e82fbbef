package com.fenvelin.libs.maps.cache;

/**
 * Makes what downloads an area's tiles into an engine's tile cache.
 */
public interface GMapCacheDownloaderFactory {
}
