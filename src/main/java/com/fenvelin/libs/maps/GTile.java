package com.fenvelin.libs.maps;

import com.fenvelin.libs.maps.libs.FenvelinTileProvider;

/**
 * A tile of a provider: x, y, zoom and its bytes.
 */
public class GTile {

	public int x;
	public int y;
	public int z;
	public FenvelinTileProvider tileProvider;
	public byte[] contents;

	public GTile(int x, int y, int z, FenvelinTileProvider tileProvider) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.tileProvider = tileProvider;
	}
}
