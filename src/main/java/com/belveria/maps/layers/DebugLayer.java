/*
 * Draws a debug image for each requested map tile instead of loading stored imagery. tileLoad
 * turns the tile indices into geographic bounds, builds a BBOX from them, has
 * DisplayableBitmapStore draw the tile and returns it as PNG bytes. The existence, open and save
 * overrides report no stored tile and keep nothing.
 */
package com.belveria.maps.layers;

import android.graphics.Bitmap;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.layers.TileLayer;
import com.belveria.maps.layers.store.DisplayableBitmapStore;
import com.fenvelin.dem.google.GoogleTile;

import java.io.ByteArrayOutputStream;

public class DebugLayer extends TileLayer {

	public DebugLayer(GMap map) {
		super();
		setZIndex(1000);


	}

	@Override
	public String name() {
		return "DebugLayer";
	}

	@Override
	public byte[] tileLoad(int tileX, int tileY, int tileZoom) {
		//Get tile BBOX
		double nw_lat = GoogleTile.latitudeFromTileY(tileY, tileZoom);
		double nw_lng = GoogleTile.longitudeFromTileX(tileX, tileZoom);
		double se_lat = GoogleTile.latitudeFromTileY(tileY+1, tileZoom);
		double se_lng = GoogleTile.longitudeFromTileX(tileX+1, tileZoom);
		// The south-west corner takes the tileY+1 edge and the north-east one the tileY edge, so the
		// string lists the tileY+1 latitude first.
		GLatLng sw = new GLatLng(se_lat, nw_lng);
		GLatLng ne = new GLatLng(nw_lat, se_lng);
		// Each pair lists longitude before latitude, so the string reads west, south, east, north.
		String strbbox = sw.getLongitude()+","+sw.getLatitude()+","+ne.getLongitude()+","+ne.getLatitude();
		BBOX bbox = BBOX.parseBBOX(strbbox);

		//Draw debug tile as PNG
		byte bytes[] = null;
		try {
			Bitmap bitmap = DisplayableBitmapStore.drawDebugLayerTile(bbox, tileX, tileY, tileZoom);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 50.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
			// The pixels are already encoded into baos, so the bitmap can be released before the
			// byte array is taken.
			bitmap.recycle();
			bytes = baos.toByteArray();
		} catch(Exception e) {
			// On any failure bytes stays null and the caller gets null for this tile.
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	public boolean tileExists(int tileX, int tileY, int tileZoom) {
		// With no stored tile reported and nothing saved, each request for a tile goes through
		// tileLoad.
		return false;
	}

	@Override
	public byte[] tileOpen(int tileX, int tileY, int tileZoom) {
		return null;
	}

	@Override
	public boolean tileSave(byte[] data, int tileX, int tileY, int tileZoom, boolean override) {
		return false;
	}


}
