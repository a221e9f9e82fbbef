/*
 * Renders a debug tile bitmap of the size given at construction, with a red frame and the tile's
 * x, y, z label. Static helpers relate a geographic bounding box to pixel positions by measuring
 * GeoUtils.distanceBetween along the box edges, or through a point, and mapping those distances
 * onto the pixel grid.
 */
package com.belveria.maps.layers.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.Location;
import com.fenvelin.libs.util.android.GeoUtils;

import java.util.concurrent.CountDownLatch;

public class TileDrawer {
    private int mWidth = 256;
    private int mHeight = 256;

    private CountDownLatch mLatch;

    public TileDrawer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public Bitmap drawDebug(BBOX bounds, int x, int y, int z)
    {
        final Paint paint = new Paint();

        final Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        final Canvas gridCanvas = new Canvas();
        gridCanvas.setBitmap(bitmap);
        gridCanvas.setDensity(120);
        drawDebugFrames(gridCanvas, paint, x, y, z);
        return bitmap;
    }

    private void drawDebugFrames(Canvas gridCanvas, Paint paint, int x, int y, int z) {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.RED);
        gridCanvas.drawRect(new Rect(0, 0, mWidth, mHeight), paint);

        paint.reset();
        paint.setColor(Color.RED);
        paint.setTextSize(15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String tileLabel = "(" + x + "," + y + "," + z + ")";
        // A baseline at y = 15 with 15 px text keeps the label's top inside the tile, 5 px in from
        // the left edge.
        gridCanvas.drawText(tileLabel, 5, 15, paint);
    }

    /**
     * Returns the x,y components of the dimensions of 1 pixel. The 0 index component is on X axis.
     */
    public static double[] computeLatLngPerPixel(BBOX bbox, int width, int height)
    {
        double ymax = bbox.ymax;
        double ymin = bbox.ymin;
        double xmin = bbox.xmin;

        // Index 0 is the top edge's length (along ymax) divided by width, and index 1 is the west
        // edge's length (along xmin) divided by height. For example, a top edge of 2560 distance
        // units over 256 pixels gives 10 units per pixel.
        return new double[] {
                GeoUtils.distanceBetween(ymax, xmin, ymax, bbox.xmax) /(double)width,
                GeoUtils.distanceBetween(ymax, xmin, ymin, xmin) /(double)height
        };
    }

    public static Point obtainPointInsideBBOX(BBOX bounds, double latitude, double longitude, int width, int height)
    {
        double ymax = bounds.ymax;
        double ymin = bounds.ymin;
        double xmin = bounds.xmin;

        double hdist = GeoUtils.distanceBetween(latitude, xmin, latitude, bounds.xmax);
        double vdist = GeoUtils.distanceBetween(ymax, longitude, ymin, longitude);
        double h = GeoUtils.distanceBetween(latitude, xmin, latitude, longitude);
        double v = GeoUtils.distanceBetween(ymax, longitude, latitude, longitude);
        // Points west of or above the box get negative offsets
        if (longitude < xmin) h = -h;
        if (latitude > ymax) v = -v;

        // x is the share of the box's width at this latitude that lies west of the point, scaled
        // to pixels and truncated toward zero; for example, h/hdist = 0.25 with width 256 gives
        // 64. Points east of or below the box get values past width or height.
        int x = (int)((h / hdist) * (double)(width));
        int y = (int)((v / vdist) * (double)(height));

        return new Point(x, y);
    }


    private boolean isOnScreen(BBOX bounds, double latitude, double longitude) {
        return bounds.contains(new Location(latitude, longitude));
    }
}
