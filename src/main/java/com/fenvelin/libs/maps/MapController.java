package com.fenvelin.libs.maps;

import com.fenvelin.libs.maps.components.GInfoWindowAdapter;

/**
 * Base of an engine's map: the GMap with the parts only a controller has.
 */
public abstract class MapController implements GMap {

	/** Drops the listeners and detaches every overlay. */
	public abstract void clean();

	public abstract void setInfoWindowAdapter(GInfoWindowAdapter adapter);

	public abstract GInfoWindowAdapter getInfoWindowAdapter();
}
