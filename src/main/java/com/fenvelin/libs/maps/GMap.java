/*
 * Engine-neutral contract for a map, implemented by MapController, so callers drive the camera,
 * map type, overlays, gestures and projection through GLatLng, BBOX and GCameraPosition without
 * knowing which engine draws. Events come back to the GMapListener instances registered with
 * addListener. An engine may throw NotYetSupportedException for an operation it lacks.
 */
package com.fenvelin.libs.maps;

import com.fenvelin.libs.maps.anim.CameraAnimationFactory;
import com.fenvelin.libs.maps.layers.BaseOverlay;
import com.fenvelin.libs.maps.layers.OverlayFactory;
import com.fenvelin.libs.maps.maptypes.BaseMapType;
import com.fenvelin.libs.maps.markers.GMarkerFactory;

/**
 * The map, whatever engine draws it: camera, map type, overlays, listeners, gestures and
 * projection.
 */
public interface GMap {

	/**
	 * The engine's own map object, typed Object so this interface names no engine. GoogleMarker
	 * casts it to GoogleMap to add its native marker, so code that uses it is tied to one engine.
	 */
	Object getNative();

	BBOX getBBOX();
	GLatLng getCenter();
	void setCenter(GLatLng center);

	double getMinZoomLevel();
	void setMinZoomLevel(double zoom);
	double getMaxZoomLevel();
	void setMaxZoomLevel(double zoom);

	void setMapType(BaseMapType mapType);
	BaseMapType getMapType();
	Class getBaseClass();

	void setZoom(double zoom);
	double getZoom();
	void zoomIn();
	void zoomOut();
	void zoomStep(double steps);
	void zoomTo(double zoom);

	void addOverlay(BaseOverlay overlay);
	void insertOverlay(BaseOverlay overlay, int index);
	void removeOverlay(BaseOverlay overlay);
	void removeOverlayAt(int index);
	BaseOverlay[] getOverlays();

	void goTo(GLatLng center);
	void goTo(GLatLng center, double zoom);
	void goTo(BBOX bbox);
	void goTo(BBOX bbox, boolean adjustZoom, int paddingInPixels);

	void animate(GCameraAnimation animation);
	void animate(GCameraPosition position, long durationMs);
	void animateContinuous(GCameraPosition position);
	void clearAnimation();
	void startAnimationMode();
	void stopAnimationMode();
	boolean isInAnimationMode();

	/**
	 * The factories belong to the engine, and what they make may only work on that engine's map.
	 * GoogleMarker, for instance, casts the map it is given to GoogleControllerImpl, so attaching
	 * it to another engine's map fails with ClassCastException.
	 */
	GMarkerFactory getMarkerFactory();
	CameraAnimationFactory getCameraAnimationFactory();
	OverlayFactory getOverlayFactory();

	void setTilt(double tilt);
	double getTilt();
	float getMaximumTilt();
	void setTiltToMaximum();
	void setOrientation(double orientation);
	double getOrientation();

	GCameraPosition getCameraPosition();
	void setCameraPosition(GCameraPosition position);

	void addListener(GMapListener listener);
	void removeListener(GMapListener listener);

	void setLocationSource(GLocationSource source);
	GLocationSource getLocationSource();
	void setOrientationSource(GOrientationSource source);
	GOrientationSource getOrientationSource();

	boolean isReady();
	boolean isUsable();
	void refresh();

	void setRotateGesturesEnabled(boolean enabled);
	void setPanGesturesEnabled(boolean enabled);
	void setTiltGesturesEnabled(boolean enabled);
	void setZoomGesturesEnabled(boolean enabled);

	GProjection getProjection();
	void execNative(String methodName, Object... args);
	void setPadding(Integer left, Integer top, Integer right, Integer bottom);
	void cleanBaseMapTileCache();
}
