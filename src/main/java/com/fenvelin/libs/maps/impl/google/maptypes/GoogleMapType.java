/*
 * Closed set of four Google base map types, each wrapping an integer code that getGoogleType
 * returns and name() embeds, so SATELLITE is named "GoogleMapType_2". The private constructors
 * allow no other instances, and every type reports -1 for both zoom limits.
 */
package com.fenvelin.libs.maps.impl.google.maptypes;

import com.fenvelin.libs.maps.maptypes.BaseMapType;

public final class GoogleMapType extends BaseMapType {
	private static final int MAP_ROADMAP	= 1;
	private static final int MAP_SATELLITE	= 2;
	private static final int MAP_HYBRID		= 3;
	private static final int MAP_TERRAIN	= 4;

	public static final GoogleMapType ROADMAP   = new GoogleMapType(MAP_ROADMAP);
	public static final GoogleMapType SATELLITE = new GoogleMapType(MAP_SATELLITE);
	public static final GoogleMapType HYBRID    = new GoogleMapType(MAP_HYBRID);
	public static final GoogleMapType TERRAIN   = new GoogleMapType(MAP_TERRAIN);

	private int                                     mMapType;

	private GoogleMapType() {
	}

	private GoogleMapType(final int type) {
		mMapType = type;
	}

	@Override
	public String name() {
		return "GoogleMapType_" + mMapType;
	}

	public int getGoogleType() {
		return mMapType;
	}

	@Override
	public double getMaxZoomLevel() {
		// Every type gives the same -1 for both limits, with no per-type range.
		return -1;
	}

	@Override
	public double getMinZoomLevel() {
		return -1;
	}

}
