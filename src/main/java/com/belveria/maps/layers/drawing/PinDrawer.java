/*
 * Composes a map pin bitmap in three layered draws onto a new canvas of the size given to setSize.
 * First the decoration is stretched over the whole area as a solid silhouette in the border
 * colour. Then the decoration is drawn again, inset by 2 dp on every side, in its own colours or a
 * tint, and the content bitmap goes on top. The constructors and setters only store bitmaps, tints
 * and geometry; drawBitmap reads all of that state and returns a new bitmap on each call. The
 * content's place comes from an explicit rectangle if one was set, otherwise from a centred size
 * plus an offset.
 */
package com.belveria.maps.layers.drawing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.android.DPI;

/**
 * Builds a pin bitmap from a decoration bitmap with a content bitmap on top. setSize and
 * setPinContentPosition (or setPinContentSize) must be called before drawBitmap.
 */
public class PinDrawer {
    private Bitmap _pinDecoration;
    private Bitmap _pinContent;
    /**
     * Destination rectangle for the content, in result-bitmap pixels, kept by reference; when it
     * is null, drawBitmap falls back to the centred size and offset.
     */
    private Rect _contentSize;
    private Rect _fullSize;

    /**
     * For both tints, null means the layer is drawn in its own colours, and a value turns that
     * layer into a one-colour silhouette.
     */
    private Integer _contentTint = null;
    private Integer _decorationTint = null;
    private int _borderTint = Color.WHITE;
    private int _contentWidth, _contentHeight, _contentDx, _contentDy;

    /**
     * Resource ids are decoded through the app's global resources at construction, so both bitmaps
     * exist before any setter or drawBitmap runs.
     */
    public PinDrawer(int decorationDrawableResourceId, int contentDrawableResourceId)
    {
        final Bitmap decorationBitmap = BitmapFactory.decodeResource(App.getGlobalResources(), decorationDrawableResourceId);
        final Bitmap contentBitmap = BitmapFactory.decodeResource(App.getGlobalResources(), contentDrawableResourceId);
        setPinDecoration(decorationBitmap);
        setPinContent(contentBitmap);
    }

    public PinDrawer(int decorationDrawableResourceId, Bitmap contentBitmap)
    {
        final Bitmap decorationBitmap = BitmapFactory.decodeResource(App.getGlobalResources(), decorationDrawableResourceId);
        setPinDecoration(decorationBitmap);
        setPinContent(contentBitmap);
    }

    public PinDrawer(Bitmap decorationBitmap, int contentDrawableResourceId)
    {
        final Bitmap contentBitmap = BitmapFactory.decodeResource(App.getGlobalResources(), contentDrawableResourceId);
        setPinDecoration(decorationBitmap);
        setPinContent(contentBitmap);
    }

    public PinDrawer(Bitmap decorationBitmap, Bitmap contentBitmap)
    {
        setPinDecoration(decorationBitmap);
        setPinContent(contentBitmap);
    }

    public void setPinDecoration(Bitmap decorationBitmap)
    {
        this._pinDecoration = decorationBitmap;
    }

    public void setPinContent(Bitmap contentBitmap)
    {
        this._pinContent = contentBitmap;
    }

    /**
     * Change content position size, on the unmasked drawable.
     */
    public void setPinContentPosition(int l, int t, int r, int b)
    {
        setPinContentPosition(new Rect(l, t, r, b));
    }

    /**
     * Change content position size, on the unmasked drawable.
     */
    public void setPinContentPosition(Rect rect)
    {
        this._contentSize = rect;
    }

    /**
     * Content of this size, centred on the pin and moved by setPinContentOffset; used when no
     * content position is set.
     */
    public void setPinContentSize(int width, int height)
    {
        this._contentWidth = width;
        this._contentHeight = height;
    }

    public void setPinContentOffset(int dx, int dy)
    {
        this._contentDx = dx;
        this._contentDy = dy;
    }

    public void setSize(int width, int height)
    {
        this._fullSize = new Rect(0, 0, width, height);
    }

    public Bitmap drawBitmap()
    {
        // Inset of 2 dp on each edge; the gap between this rect and the full-size draw is what
        // lets the border colour show around the decoration.
        final Rect frameRect = new Rect(DPI.toPixels(2), DPI.toPixels(2), _fullSize.width()-DPI.toPixels(2), _fullSize.height()-DPI.toPixels(2));

        final Bitmap resultBitmap = Bitmap.createBitmap(_fullSize.width(), _fullSize.height(), Bitmap.Config.ARGB_8888);
        final Canvas resultCanvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        //Draw a white background decoration
        paint.setColorFilter(new PorterDuffColorFilter(_borderTint, PorterDuff.Mode.SRC_IN));
        resultCanvas.drawBitmap(_pinDecoration, null, _fullSize, paint);
        //Draw the colored decoration
        paint.setColorFilter(null);
        if (_decorationTint != null)
        {
            paint.setColorFilter(new PorterDuffColorFilter(_decorationTint, PorterDuff.Mode.SRC_IN));
        }
        resultCanvas.drawBitmap(_pinDecoration, null, frameRect, paint);

        // Reset again so the content is not drawn with the decoration's tint.
        paint.setColorFilter(null);
        if (_contentTint != null)
        {
            paint.setColorFilter(new PorterDuffColorFilter(_contentTint, PorterDuff.Mode.SRC_IN));
        }
        Rect content = _contentSize;
        if (content == null) {
            // Example: a 40x50 pin with 20x20 content and offset (0, -5) gives left (40-20)/2 = 10
            // and top (50-20)/2 - 5 = 10, so the content fills (10,10)-(30,30); an odd positive
            // difference drops the half pixel through integer division.
            int left = (_fullSize.width() - _contentWidth) / 2 + _contentDx;
            int top = (_fullSize.height() - _contentHeight) / 2 + _contentDy;
            content = new Rect(left, top, left + _contentWidth, top + _contentHeight);
        }
        resultCanvas.drawBitmap(_pinContent, null, content, paint);

        return resultBitmap;
    }

    public void setPinContentTint(int contentTint) {
        this._contentTint = contentTint;
    }

    public void setPinDecorationTint(int decorationTint) {
        this._decorationTint = decorationTint;
    }

    /** Colour of the 2 dp border around the decoration (white by default). */
    public void setBorderTint(int borderTint) {
        this._borderTint = borderTint;
    }
}
