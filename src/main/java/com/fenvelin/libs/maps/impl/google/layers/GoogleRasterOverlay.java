/*
 * Shows a raster layer on a Google map as a native tile overlay whose tiles come from an
 * OverlayTileProvider built on the parent layer. setMap creates the TileOverlay when attaching and
 * removes it when detaching, and it also keeps the parent registered in the controller's overlay
 * list; remove goes through the same path. Alpha is kept as opacity and applied as transparency 1
 * - alpha, both when the overlay is created and on later changes. Z-index calls go straight to the
 * native overlay.
 */
package com.fenvelin.libs.maps.impl.google.layers;

import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.impl.google.GoogleControllerImpl;
import com.fenvelin.libs.maps.impl.google.OverlayTileProvider;
import com.fenvelin.libs.maps.layers.GRasterOverlay;
import com.fenvelin.libs.maps.layers.RasterLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public class GoogleRasterOverlay implements GRasterOverlay {
	private RasterLayer _parent;
	private TileOverlay mTileOverlay = null;
	private GMap mMap = null;
	private String mName = "";
	private float mAlpha = 1.0f;

	public GoogleRasterOverlay(RasterLayer parent) {
		_parent = parent;
	}

	@Override
	public void setZIndex(final int zIndex) {
		// mTileOverlay must already exist, through setMap or setTileOverlay; before that it is
		// null and this call throws.
		mTileOverlay.setZIndex(zIndex);
	}

	@Override
	public int getZIndex() {
		// The native z-index is a float and is truncated here, for example 2.7 becomes 2.
		return (int) mTileOverlay.getZIndex();
	}

	@Override
	public Object getNative() {
		return mTileOverlay;
	}

	@Override
	public void setMap(final GMap map) {
		if (map == null) {
			if (mTileOverlay != null)
				mTileOverlay.remove();
			if (mMap != null) {
				if (((GoogleControllerImpl) mMap).getOverlaysVector().contains(_parent)) {
					mMap.removeOverlay(_parent);
				}
				mMap = null;
			}
		} else {
			if (mMap != null && mMap != map) {
				setMap(null);
				setMap(map);
			} else {
				mMap = map;
				// Each attach builds a fresh provider and native overlay; when moving between
				// maps, the recursive setMap(null) has already removed the old overlay.
				final OverlayTileProvider otp = new OverlayTileProvider(_parent);

				final TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(otp);
				mTileOverlay = ((GoogleMap) mMap.getNative()).addTileOverlay(tileOverlayOptions);
				// Fade-in is turned off so tiles appear at once.
				mTileOverlay.setFadeIn(false);
				// Alpha set before attaching is applied here: alpha 0.8 gives transparency 0.2.
				mTileOverlay.setTransparency(1f - mAlpha);

				if (!((GoogleControllerImpl) mMap).getOverlaysVector().contains(_parent)) {
					mMap.addOverlay(_parent);
				}
			}
		}
	}

	@Override
	public GMap getMap() {
		return mMap;
	}

	@Override
	public void remove() {
		setMap(null);
	}

	public void setTileOverlay(final TileOverlay tileOverlay) {

		mTileOverlay = tileOverlay;
		if (mTileOverlay != null) {
			mTileOverlay.setZIndex(getZIndex());
		}
	}

	public void putMap(final GMap map) {
		mMap = map;
	}

	@Override
	public void setName(final String name) {
		mName = name;

	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void clearTileCache() {
		// Clearing makes the native overlay fetch its tiles from the provider again; nothing
		// happens if no overlay was ever created.
		if (mTileOverlay != null) {
			mTileOverlay.clearTileCache();
		}
	}

	@Override
	public void setAlpha(float alpha) {
		mAlpha = alpha;
		if (mTileOverlay != null) {
			mTileOverlay.setTransparency(1f - alpha);
		}
	}

	@Override
	public float getAlpha() {
		return mAlpha;
	}
}
