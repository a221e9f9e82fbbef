/*
 * Serves overlay tiles for a Google map from a RasterLayer that setTileLayer can replace.
 */
package com.fenvelin.libs.maps.impl.google;

import com.fenvelin.libs.maps.layers.RasterLayer;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public class OverlayTileProvider implements TileProvider {

	private RasterLayer mTileLayer = null;

	public OverlayTileProvider(RasterLayer aTileLayer){
		mTileLayer = aTileLayer;
	}

	@Override
	public Tile getTile(int x, int y, int z) {
		byte[] data = mTileLayer.tileLoad(x, y, z);
		// Only a null load becomes NO_TILE; any non-null bytes are wrapped as a 256 by 256 tile
		// without further checks.
		if(data == null){
			return TileProvider.NO_TILE;
		}else{
			return new Tile(256, 256, data);
		}
	}


	public void setTileLayer(RasterLayer aTileLayer) {
		mTileLayer = aTileLayer;
	}



	public RasterLayer getTileLayer() {
		return mTileLayer;
	}

}
