/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): the camera
 * updates the code builds. Fitting bounds uses Web Mercator and the map view's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).build();
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).zoom(zoom).build();
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return map -> position;
    }

    /** The largest zoom at which the bounds fit the view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return map -> {
            double x1 = Projection.worldX(bounds.southwest.longitude), x2 = Projection.worldX(bounds.northeast.longitude);
            double y1 = Projection.worldY(bounds.northeast.latitude), y2 = Projection.worldY(bounds.southwest.latitude);
            double width = Math.max(1, map.getWidth() - 2 * padding);
            double height = Math.max(1, map.getHeight() - 2 * padding);
            double scale = Math.min(width / Math.max(x2 - x1, 1e-9), height / Math.max(y2 - y1, 1e-9));
            float zoom = (float) (Math.log(scale) / Math.log(2));
            zoom = Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), zoom));
            LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
            return new CameraPosition.Builder(map.getCameraPosition()).target(center).zoom(zoom).build();
        };
    }
}
