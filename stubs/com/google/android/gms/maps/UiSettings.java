/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): the
 * stand-in has no built-in controls or gestures, so the settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
}
