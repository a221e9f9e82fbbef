package com.fenvelin.libs.maps;

/**
 * The heading (degrees) the map turns to while enabled.
 */
public interface GOrientationSource {
	boolean isEnabled();
	double getOrientation();
}
