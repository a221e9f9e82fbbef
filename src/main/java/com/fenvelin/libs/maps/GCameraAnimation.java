package com.fenvelin.libs.maps;

/**
 * A camera animation in progress.
 */
public interface GCameraAnimation {
	void stop();
}
