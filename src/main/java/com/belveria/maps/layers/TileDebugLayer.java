/*
 * Supplies debug tile images: for each requested tile index it works out the tile's geographic
 * bounds, has DisplayableBitmapStore draw a bitmap for those bounds, and returns it PNG-encoded.
 * Nothing is looked up or saved, and the layer sits at z-index 1000.
 */
package com.belveria.maps.layers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.layers.TileLayer;
import com.fenvelin.libs.maps.libs.MercatorUtils;
import com.belveria.maps.layers.store.DisplayableBitmapStore;

import java.io.ByteArrayOutputStream;

public class TileDebugLayer extends TileLayer {
	public TileDebugLayer(GMap map) {
		setZIndex(1000);
	}
	

	/**
	 * Each tile is reported absent and is never opened or stored, so every tile's data comes from
	 * tileLoad.
	 */
	@Override
	public boolean tileExists(int x, int y, int zoom) {
		return false;
	}

	@Override
	public byte[] tileOpen(int x, int y, int zoom) {
		return null;
	}

	@Override
	public boolean tileSave(byte[] tileData, int x, int y, int zoom, boolean tileExists) {
		return false;
	}

	@Override
	public byte[] tileLoad(int x, int y, int zoom) {
		// Row y+1 is the tile's southern edge, so its latitude goes into sw below.
		double northLat = MercatorUtils.latitudeFromTile(y, zoom);
		double minLon = MercatorUtils.longitudeFromTile(x, zoom);
		double southLat = MercatorUtils.latitudeFromTile(y+1, zoom);
		double maxLon = MercatorUtils.longitudeFromTile(x+1, zoom);
		GLatLng sw = new GLatLng(southLat, minLon);
		GLatLng ne = new GLatLng(northLat, maxLon);
		// The string lists west, south, east, then north, built from the two corners above.
		String bboxRep = sw.getLongitude() + "," + sw.getLatitude() + "," + ne.getLongitude() + "," + ne.getLatitude();
		BBOX bbox = BBOX.parseBBOX(bboxRep);
		
		try {
			Bitmap bitmap = DisplayableBitmapStore.drawDebugLayerTile(bbox, x, y, zoom);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 50.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
			// The bitmap is recycled only after compress has copied its pixels into the stream.
			bitmap.recycle();
			
			return os.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any drawing or encoding failure gives no tile data instead of throwing.
			return null;
		}
	}

	@Override
	public String name() {
		return "DebugLayer";
	}

}
