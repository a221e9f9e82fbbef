/*
 * Picks the Google-backed overlay for each layer kind: raster and tile layers both get a
 * GoogleRasterOverlay, object layers get a GoogleObjectOverlay, and vector layers are refused with
 * NotYetSupportedException.
 */
package com.fenvelin.libs.maps.impl.google.layers;

import com.fenvelin.libs.maps.NotYetSupportedException;
import com.fenvelin.libs.maps.layers.GRasterOverlay;
import com.fenvelin.libs.maps.layers.GTileOverlay;
import com.fenvelin.libs.maps.layers.GVectorOverlay;
import com.fenvelin.libs.maps.layers.ObjectLayer;
import com.fenvelin.libs.maps.layers.OverlayFactory;
import com.fenvelin.libs.maps.layers.RasterLayer;
import com.fenvelin.libs.maps.layers.TileLayer;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.google.android.gms.maps.GoogleMap;

public class GoogleOverlayFactory implements OverlayFactory {
	/**
	 * Stored at construction, but none of the factory methods below read it.
	 */
	GoogleMap mMap;

	public GoogleOverlayFactory(final GoogleMap map) {
		mMap = map;
	}

	@Override
	public GRasterOverlay newRasterOverlay(RasterLayer parent) {
		return new GoogleRasterOverlay(parent);
	}

	/**
	 * A TileLayer is a RasterLayer: the same native overlay serves it.
	 */
	@Override
	public GTileOverlay newTileOverlay(TileLayer parent) {
		return new GoogleRasterOverlay(parent);
	}

	@Override
	public GVectorOverlay newVectorOverlay(VectorLayer parent) {
		throw new NotYetSupportedException();
	}

	@Override
	public GVectorOverlay newObjectOverlay(ObjectLayer parent) {
		return new GoogleObjectOverlay(parent);
	}
}
