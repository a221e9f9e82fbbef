package com.belveria.maps.cluster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import com.belveria.maps.dynamical.layers.ClusterLayerV2;
import com.belveria.maps.utils.MarkerWrapper;
import com.fenvelin.R;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.cluster.ClusterModel;
import com.fenvelin.libs.cluster.LocationCentroid;
import com.fenvelin.libs.data.CatalogObject;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.util.Geolocalizable;
import com.fenvelin.libs.util.android.DPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the markers of each zoom level 0..maxZoom. At a level, objects whose points lie closer
 * than CLUSTERIZE_RANGE_PIXELS on the map merge into one cluster marker (its node a
 * LocationCentroid, its count drawn on it); the others keep their own marker (node: the object),
 * with the pin cached under the key ClusterLayerV2 builds for it. Objects without a position are
 * left out.
 */
public class AndroidClusterModelAssembler {
    public static final int CLUSTERIZE_RANGE_PIXELS = 64;

    private final GMap mMap;
    private final int mMaxZoom;
    private boolean mEnabled = true;
    private HashMap<String, Bitmap> mCachedIcons = new HashMap<>();

    public AndroidClusterModelAssembler(GMap map, int maxZoom) {
        mMap = map;
        mMaxZoom = maxZoom;
    }

    /** Off: every object keeps its own marker at every level. */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setCachedIcons(HashMap<String, Bitmap> cachedIcons) {
        mCachedIcons = cachedIcons;
    }

    public ClusterModel<MarkerWrapper> assemble(ArrayList<Geolocalizable> elements) {
        ArrayList<Geolocalizable> located = new ArrayList<>();
        for (Geolocalizable g : elements) if (g.getLocation() != null) located.add(g);
        HashMap<Geolocalizable, MarkerWrapper> singles = new HashMap<>();
        ClusterModel<MarkerWrapper> model = new ClusterModel<>();
        for (int zoom = 0; zoom <= mMaxZoom; zoom++) {
            List<MarkerWrapper> markers = new ArrayList<>();
            for (List<Geolocalizable> group : group(located, zoom)) {
                if (group.size() > 1) {
                    markers.add(clusterMarker(group));
                } else {
                    MarkerWrapper single = singles.get(group.get(0));
                    if (single == null) singles.put(group.get(0), single = singleMarker(group.get(0)));
                    markers.add(single);
                }
            }
            model.setZoomLevel(zoom, markers);
        }
        return model;
    }

    /**
     * Each object joins the group of the first earlier object within range, measured in the map's
     * pixels at that zoom (256 per tile).
     */
    private List<List<Geolocalizable>> group(List<Geolocalizable> elements, int zoom) {
        List<List<Geolocalizable>> groups = new ArrayList<>();
        List<double[]> seeds = new ArrayList<>();
        for (Geolocalizable g : elements) {
            double[] p = pixels(g.getLocation(), zoom);
            List<Geolocalizable> joined = null;
            for (int i = 0; mEnabled && joined == null && i < seeds.size(); i++) {
                if (Math.hypot(p[0] - seeds.get(i)[0], p[1] - seeds.get(i)[1]) < CLUSTERIZE_RANGE_PIXELS) joined = groups.get(i);
            }
            if (joined == null) {
                groups.add(joined = new ArrayList<>());
                seeds.add(p);
            }
            joined.add(g);
        }
        return groups;
    }

    /** Web Mercator pixel coordinates of a point at a zoom level (256 px tiles). */
    private static double[] pixels(Location l, int zoom) {
        double size = 256.0 * (1 << zoom);
        double sin = Math.sin(Math.toRadians(l.getLatitude()));
        return new double[]{(l.getLongitude() + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private MarkerWrapper singleMarker(Geolocalizable g) {
        GMarker marker = mMap.getMarkerFactory().newMarker();
        marker.setPosition(new GLatLng(g.getLocation().getLatitude(), g.getLocation().getLongitude()));
        if (g instanceof CatalogObject) marker.setIcon(mCachedIcons.get(ClusterLayerV2.getIconUrlForCatalogObject((CatalogObject) g)));
        marker.setAnchor(0.5, 1);
        marker.setAttribute("node", g);
        return new MarkerWrapper(marker);
    }

    private MarkerWrapper clusterMarker(List<Geolocalizable> group) {
        LocationCentroid centroid = new LocationCentroid();
        for (Geolocalizable g : group) centroid.add(g);
        GMarker marker = mMap.getMarkerFactory().newMarker();
        marker.setPosition(new GLatLng(centroid.getLocation().getLatitude(), centroid.getLocation().getLongitude()));
        marker.setIcon(drawCount(group.size()));
        marker.setAnchor(0.5, 0.5);
        marker.setAttribute("node", centroid);
        return new MarkerWrapper(marker);
    }

    /** A disc in the primary colour with a white border and the count. */
    private static Bitmap drawCount(int count) {
        int size = DPI.toPixels(36);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(App.getGlobalResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - DPI.toPixels(2), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DPI.toPixels(14));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
