/*
 * Static helpers that each allocate and return a new ARGB_8888 bitmap for a small map marker: the
 * GPS cursor (a centre circle with an optional direction cone above it), a notched arrow, a debug
 * tile, a padded text label and a solid square. Sizes mix dp conversions through DPI with raw
 * pixels. Several shapes depend on app preferences read at call time.
 */
package com.belveria.maps.layers.store;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.util.android.DPI;
import com.belveria.R;
import com.belveria.maps.layers.drawing.TileDrawer;

public class DisplayableBitmapStore {
    private static final int COLOR_BLUE_DEEP = Color.rgb(119, 204, 255);
    /**
     * Resolved once when the class loads, so App's global resources must be available before this
     * class is first used.
     */
    private static final int COLOR_PRIMARY = App.getGlobalResources().getColor(R.color.colorPrimary);

    public static Bitmap drawGPSCursor(boolean showCone, int fillColor) {
        // Radius in dp, read from a string preference with a default of 11; a non-integer value
        // throws NumberFormatException.
        final int gpsCursorCenterRadius = DPI.toPixels(Integer.parseInt(App.getPreferences().getString("app.display.map.gpsCursor.width2", "11")));
        final int outerWidth = DPI.toPixels(50);
        final int outerHeight = DPI.toPixels(75);

        final Bitmap cursorBitmap = Bitmap.createBitmap(outerWidth, outerHeight, Bitmap.Config.ARGB_8888);
        final Canvas cursorCanvas = new Canvas();
        cursorCanvas.setBitmap(cursorBitmap);

        final Paint paint = new Paint();
        final float density = App.getGlobalResources().getDisplayMetrics().density;
        final float triangleSize = DPI.toPixels(12);

        final double r = gpsCursorCenterRadius;
        // The circle centre sits half the width in from the sides and the same distance up from
        // the bottom, i.e. 25 dp above the bottom of the 75 dp bitmap, which leaves the upper part
        // for the cone.
        final double c = outerWidth / 2f;
        final double c_y = outerHeight - c;
        final double triangleAngle1 = 180;
        final double triangleAngle2 = 60;
        final double triangleAngle3 = -60;

        // Vertices lie on a 12 dp radius, with x from sine and y from cosine. 180 degrees puts the
        // tip straight up, and 60/-60 put the base corners below-right and below-left, forming an
        // upward equilateral triangle.
        final double x1 = c + triangleSize * Math.sin(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5);
        final double y1 = c_y + triangleSize * Math.cos(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5);

        final double x2_m = c + triangleSize * Math.sin(Math.PI/180 * triangleAngle2);
        final double x2 = x2_m + DPI.toPixels(0.5);

        final double y2_m = c_y + triangleSize * Math.cos(Math.PI/180 * triangleAngle2);
        final double y2 = y2_m + DPI.toPixels(0.5);

        final double x3_m = c + triangleSize * Math.sin(Math.PI/180 * triangleAngle3);
        final double x3 = x3_m + DPI.toPixels(0.5);

        final double y3_m = c_y + triangleSize * Math.cos(Math.PI/180 * triangleAngle3);
        final double y3 = y3_m + DPI.toPixels(0.5);

        // The triangle is moved outside of the center circle
        final double xCone1 = x1 +
                ((DPI.toPixels(15) + r) * Math.sin(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5));

        // Every vertex moves along the 180 degree direction, straight up, by 15 dp plus the
        // radius. With r = 11 dp, the tip ends about 38 dp and the base about 20 dp above the
        // centre, clear of the circle.
        final double yCone1 = y1 +
                ((DPI.toPixels(15) + r) * Math.cos(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5));

        final double xCone2 = x2 +
                ((DPI.toPixels(15) + r) * Math.sin(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5));

        final double yCone2 = y2 +
                ((DPI.toPixels(15) + r) * Math.cos(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5));

        final double xCone3 = x3 +
                ((DPI.toPixels(15) + r) * Math.sin(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5));

        final double yCone3 = y3 +
                ((DPI.toPixels(15) + r) * Math.cos(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5));

        paint.reset();
        Path triangle = new Path();
        triangle.setLastPoint((float)xCone3, (float)yCone3);
        triangle.lineTo((float)xCone1, (float)yCone1);
        triangle.lineTo((float)xCone2, (float)yCone2);
        triangle.close();

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setShadowLayer(7f, 2f, 2f, Color.BLACK);
        paint.setAntiAlias(true);

        // With the transparency preference on, the circle is not filled here; the shadow layer
        // gives the filled shapes a drop shadow.
        if (!App.getPreferences().getBoolean("app.display.map.gpsCursor.transparency", false))
            cursorCanvas.drawCircle((float)c, (float)c_y, (float)r, paint);
        if (showCone)	cursorCanvas.drawPath(triangle, paint);

        paint.reset();
        // Multiplying by density makes a 4 dp white ring, drawn over the filled shapes.
        paint.setStrokeWidth(4f * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        cursorCanvas.drawCircle((float)c, (float)c_y, (float)r, paint);
        paint.setStrokeWidth(3f * density);
        if (showCone)	cursorCanvas.drawPath(triangle, paint);

        if (App.getPreferences().getBoolean("app.display.map.gpsCursor.transparency", false))
        {
            paint.setShadowLayer(7f, 2f, 2f, Color.BLACK);
            paint.setColor(fillColor);
        }
        // With transparency on, this draws a ring in the fill colour with shadow over the white
        // one, leaving the centre hollow. Otherwise it redraws the white ring at the 3 dp width
        // set for the cone, inside the earlier 4 dp stroke.
        cursorCanvas.drawCircle((float)c, (float)c_y, (float)r, paint);
        return cursorBitmap;
    }

    public static Bitmap drawArrow(int size, int centerColor, int outlineColor) {
        // A fixed 40 px bitmap centred at 20 px; size is a pixel length not converted from dp, so
        // values above about 20 push points past the edges.
        final Bitmap cursorBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        final Canvas cursorCanvas = new Canvas();
        cursorCanvas.setBitmap(cursorBitmap);

        final Paint paint = new Paint();
        final float density = App.getGlobalResources().getDisplayMetrics().density;
        final float triangleLength = size;

        final double c = 20f;

        final double triangleAngle1 = 180;
        final double triangleAngle2 = 40;
        final double triangleAngle3 = -40;
        final double triangleAngle4 = 0;

        final double x1 = c + triangleLength * Math.sin(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5);
        final double y1 = c + triangleLength * Math.cos(Math.PI/180 * triangleAngle1) + DPI.toPixels(0.5);

        final double x2_m = c + triangleLength * Math.sin(Math.PI/180 * triangleAngle2);
        final double x2 = x2_m + DPI.toPixels(0.5);

        final double y2_m = c + triangleLength * Math.cos(Math.PI/180 * triangleAngle2);
        final double y2 = y2_m + DPI.toPixels(0.5);

        final double x3_m = c + triangleLength * Math.sin(Math.PI/180 * triangleAngle3);
        final double x3 = x3_m + DPI.toPixels(0.5);

        final double y3_m = c + triangleLength * Math.cos(Math.PI/180 * triangleAngle3);
        final double y3 = y3_m + DPI.toPixels(0.5);

        final double x4_m = c + (triangleLength / 4) * Math.sin(Math.PI/180 * triangleAngle4);
        final double x4 = x4_m + DPI.toPixels(0.5);

        final double y4_m = c + (triangleLength / 4) * Math.cos(Math.PI/180 * triangleAngle4);
        final double y4 = y4_m + DPI.toPixels(0.5);

        paint.reset();
        Path triangle = new Path();
        // The path runs base-left, tip, base-right, then a notch point size/4 below the centre, so
        // the arrowhead points up with a notched tail. For example, size 16 puts the tip near y =
        // 4, the base corners near y = 32 and x = 20 ± 10, and the notch near y = 24.
        triangle.setLastPoint((float)x3, (float)y3);
        triangle.lineTo((float)x1, (float)y1);
        triangle.lineTo((float)x2, (float)y2);
        triangle.lineTo((float)x4, (float)y4);
        triangle.close();

        paint.reset();
        paint.setStrokeWidth(4f * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(outlineColor);
        paint.setAntiAlias(true);

        // The stroke is centred on the path, and the fill drawn next covers its inner half, so
        // about 2 dp of outline shows.
        cursorCanvas.drawPath(triangle, paint);

        paint.reset();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        paint.setAntiAlias(true);

        cursorCanvas.drawPath(triangle, paint);

        return cursorBitmap;
    }

    public static Bitmap drawDebugLayerTile(BBOX bounds, int x, int y, int z) {
        TileDrawer tileDrawer = new TileDrawer(256, 256);
        return tileDrawer.drawDebug(bounds, x, y, z);
    }

    /**
     * A label: the text in textColor, textSize dp high, on a box of fillColor.
     */
    public static Bitmap drawMileage(String text, int textColor, int fillColor, int textSize) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DPI.toPixels(textSize));
        paint.setColor(textColor);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final int padding = DPI.toPixels(3);
        final Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * padding, bounds.height() + 2 * padding, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(fillColor);
        // getTextBounds measures relative to the baseline origin, so top is negative, and
        // subtracting left and top places the ink box at the padding. For example, bounds top -20,
        // bottom 5 and 3 px padding give a 31 px tall bitmap with its baseline at 23.
        canvas.drawText(text, padding - bounds.left, padding - bounds.top, paint);
        return bitmap;
    }

    public static Bitmap drawDebugPoint(int width, int color) {
        // width must be positive, as Bitmap.createBitmap throws IllegalArgumentException
        // otherwise.
        final Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }
}
