/*
 * Process-wide cache of marker bitmap descriptors keyed by string, reached through the lazily
 * created singleton from getStore. The LruCache holds at most 15 entries and evicts the least
 * recently used one.
 */
package com.fenvelin.libs.maps.impl.google.markers;

import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class BitmapStore {
	private final LruCache<String, BitmapDescriptor> mMemoryCache;
	private static BitmapStore sInstance = null;

	public static BitmapStore getStore() {
		if (sInstance == null) {
			sInstance = new BitmapStore();
		}
		return sInstance;
	}

	private BitmapStore() {
		mMemoryCache = new LruCache<String, BitmapDescriptor>(15);
	}

	public void addBitmapToMemoryCache(final String key, final BitmapDescriptor bitmapDrawable) {
		// An existing entry is kept, so a second add with the same key does not replace it.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmapDrawable);
		}
	}

	public BitmapDescriptor getBitmapFromMemCache(final String key) {
		return mMemoryCache.get(key);
	}

}
