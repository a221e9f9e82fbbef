package com.fenvelin.libs.maps;

import android.graphics.Point;

/**
 * Screen pixels to map positions and back.
 */
public interface GProjection {
	GLatLng fromScreenLocation(Point point);
	Point toScreenLocation(GLatLng position);
	float metersPerPixel();
	int pixelsPerMeter();
}
