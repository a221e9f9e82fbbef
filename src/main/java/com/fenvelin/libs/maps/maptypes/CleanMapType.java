package com.fenvelin.libs.maps.maptypes;

/**
 * A base map without tiles: only the overlays show.
 */
public class CleanMapType extends RasterMapType {

	public CleanMapType() {
		mName = "clean";
	}

	@Override
	public byte[] tileLoad(int x, int y, int z) {
		return null;
	}
}
