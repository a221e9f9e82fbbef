package com.fenvelin.libs.ui.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.widget.RatingBar;

/**
 * RatingBar helpers that work on every API level.
 */
public class RatingBarCompat {

    /**
     * Colours the stars of the bar.
     */
    public static void setProgressDrawableTintColor(RatingBar ratingBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(color));
        } else if (ratingBar.getProgressDrawable() != null) {
            ratingBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
