package com.fenvelin.libs.maps.anim;

/**
 * Makes camera animations; no engine here has any.
 */
public interface CameraAnimationFactory {
}
