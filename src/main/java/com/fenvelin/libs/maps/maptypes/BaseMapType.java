package com.fenvelin.libs.maps.maptypes;

/**
 * A base map: its name and the zoom range it is shown at.
 */
public abstract class BaseMapType {

	protected String mName;

	public String name() {
		return mName;
	}

	public double getMinZoomLevel() {
		return 0;
	}

	public double getMaxZoomLevel() {
		return 21;
	}
}
