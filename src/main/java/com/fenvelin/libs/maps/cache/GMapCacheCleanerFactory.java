package com.fenvelin.libs.maps.cache;

/**
 * Makes what empties an engine's tile cache.
 */
public interface GMapCacheCleanerFactory {
}
