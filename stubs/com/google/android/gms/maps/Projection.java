/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): a Web
 * Mercator projection (256 px tiles) of the map's camera onto its view. Bearing and tilt are not
 * taken into account.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot for one camera and view size, built fresh by each getProjection call, with the camera
 * target placed at the centre of the padded area.
 */
public final class Projection {

    static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.camera = camera;
        this.scale = Math.pow(2, camera.zoom);
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.width = width;
        this.height = height;
    }

    /** x of a longitude in the zoom 0 world (0..256). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE_SIZE;
    }

    /** y of a latitude in the zoom 0 world (0..256, north at 0). */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE;
    }

    static double longitude(double worldX) {
        return worldX / TILE_SIZE * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        double n = Math.PI - 2 * Math.PI * worldY / TILE_SIZE;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude) + (point.x - centerX) / scale;
        double y = worldY(camera.target.latitude) + (point.y - centerY) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    public Point toScreenLocation(LatLng location) {
        double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale + centerX;
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale + centerY;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(width, height));
        LatLng southWest = new LatLng(southEast.latitude, northWest.longitude);
        LatLng northEast = new LatLng(northWest.latitude, southEast.longitude);
        return new VisibleRegion(new LatLngBounds(southWest, northEast));
    }
}
