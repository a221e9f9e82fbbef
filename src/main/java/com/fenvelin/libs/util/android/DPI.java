package com.fenvelin.libs.util.android;

import android.content.res.Resources;

/**
 * Density-independent pixels to screen pixels.
 */
public class DPI {

    /** dp to pixels on the device's display, rounded to the nearest pixel. */
    public static int toPixels(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }
}
