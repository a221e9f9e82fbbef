/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): a camera
 * change, computed against the map it is applied to (its camera and view size).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(GoogleMap map);
}
