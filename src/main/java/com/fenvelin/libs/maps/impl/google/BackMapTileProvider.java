/*
 * Supplies raster tiles to a Google map from the selected RasterMapType, which setRasterMapType
 * can swap; each getTile call reads whichever type is current.
 */
package com.fenvelin.libs.maps.impl.google;

import com.fenvelin.libs.maps.maptypes.RasterMapType;
import com.fenvelin.libs.util.GLog;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public class BackMapTileProvider implements TileProvider {

	private RasterMapType mSelectedMapType = null;

	public BackMapTileProvider(RasterMapType aSelectedMapType){
		mSelectedMapType = aSelectedMapType;
	}

	
	
	@Override
	public Tile getTile(int x, int y, int z) {
			byte[] data = mSelectedMapType.tileLoad(x, y, z);
			// Bytes that checkTile rejects become NO_TILE instead of a tile; accepted bytes are
			// wrapped as a 256 by 256 pixel tile.
			if(mSelectedMapType.checkTile(data)){
				return new Tile(256, 256, data);
			} else {
				GLog.i("notile", "checkTile failed for x="+x+" y="+y+" z="+z);
				return TileProvider.NO_TILE;
			}
	}



	public void setRasterMapType(RasterMapType aSelectedMapType) {
		mSelectedMapType = aSelectedMapType;
	}



	public RasterMapType getRasterMapType() {
		return mSelectedMapType;
	}

}
