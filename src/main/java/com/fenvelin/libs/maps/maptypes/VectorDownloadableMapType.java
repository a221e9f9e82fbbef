/*
 * Adds a settable downloadable flag to vector map types, reported by isDownloadable and false
 * until setDownloadable is called.
 */
package com.fenvelin.libs.maps.maptypes;

import com.fenvelin.libs.maps.libs.PersistentVectorProvider;

public abstract class VectorDownloadableMapType extends VectorMapType implements PersistentVectorProvider {
	protected boolean mDownloadable;
	
	public void setDownloadable(boolean downloadable) {
		mDownloadable = downloadable;
	}
	
	@Override
	public boolean isDownloadable() {
		return mDownloadable;
	}
}
