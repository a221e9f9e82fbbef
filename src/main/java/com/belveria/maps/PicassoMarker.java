/*
 * Acts as a Picasso load target that turns a fetched bitmap into a map marker icon. Success and
 * failure both go to draw, which wraps the image in a pin and sets it on the wrapped marker. The
 * pin's background, size, anchor and tint depend on the marker's "node" attribute. The color from
 * setBaseColor is used only for Place pins, so it must be set before the load completes. Equality
 * and hashing delegate to the marker, so two targets for one marker count as equal.
 */
package com.belveria.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.recorder.RecorderMedia;
import com.fenvelin.libs.util.android.DPI;
import com.belveria.R;
import com.belveria.data.Media;
import com.belveria.data.Place;
import com.belveria.maps.layers.drawing.PinDrawer;
import com.belveria.utils.ComplexDrawableUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoMarker implements Target {

  GMarker mMarker;
  private int mPinColor = Color.BLACK;

  public PicassoMarker(GMarker marker) {
    mMarker = marker;
  }

  @Override
  public int hashCode() {
    return mMarker.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof PicassoMarker) {
      GMarker m = ((PicassoMarker) obj).mMarker;
      return mMarker.equals(m);
    }
    return false;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    draw(bitmap);
  }

  @Override
  public void onBitmapFailed(Drawable errorDrawable) {
    draw(null);
  }

  @Override
  public void onPrepareLoad(Drawable drawable) {
  }

  private void draw(Bitmap img) {
    // A failed load passes null here and falls back to a bundled icon instead of leaving the
    // marker blank.
    if (img == null) {
      img = BitmapFactory.decodeResource(App.getGlobalResources(), R.drawable.ic_place_sity_white_24dp);
    }
    PinDrawer pd;

    Object node = mMarker.getAttribute("node");
    if (node instanceof Place) {
      Bitmap bgBitmap = ComplexDrawableUtils.drawableToBitmap(App.getGlobalResources().getDrawable(R.drawable.ic_place_sity_black_bg_24dp));
      pd = new PinDrawer(bgBitmap, img);
      pd.setSize(DPI.toPixels(36), DPI.toPixels(36));
      pd.setPinContentPosition(DPI.toPixels(6), DPI.toPixels(7), DPI.toPixels(30), DPI.toPixels(28));
      pd.setPinContentTint(Color.WHITE);

        pd.setPinDecorationTint(mPinColor);

      mMarker.setIcon(pd.drawBitmap());
      // (0, 1) puts the icon's bottom-left corner on the position; media pins use (0.5, 1), bottom
      // center.
      mMarker.setAnchor(0, 1);
    } else if (node instanceof RecorderMedia || node instanceof Media) {
      // Media pins replace whatever image was loaded with the bundled photo icon. Nodes of any
      // other type get no icon change at all.
      img = BitmapFactory.decodeResource(App.getGlobalResources(), R.drawable.ic_insert_photo_white_24dp);
      Bitmap bgBitmap = ComplexDrawableUtils.drawableToBitmap(App.getGlobalResources().getDrawable(R.drawable.ic_map_pin_black_24dp));
      pd = new PinDrawer(bgBitmap, img);
      pd.setSize(DPI.toPixels(38), DPI.toPixels(38));
      pd.setPinContentPosition(DPI.toPixels(6), DPI.toPixels(7), DPI.toPixels(30), DPI.toPixels(28));
      pd.setPinContentTint(Color.WHITE);
      mMarker.setIcon(pd.drawBitmap());
      mMarker.setAnchor(0.5, 1);
    }

  }

  public void setBaseColor(int color) {
    mPinColor = color;
  }

}
