/*
 * Checks that ColorUtils.getAverageColor on a 24 by 24 bitmap filled with one colour returns
 * exactly that colour.
 */
package com.belveria.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void aSmallIconAveragesToItsOwnColour() {
        // 24 px: every pixel is sampled, 576 samples and not the 40 x 40 of a large icon
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // With every pixel the same blue, any mix of samples averages back to Color.BLUE, so no
        // rounding can shift the result.
        icon.eraseColor(Color.BLUE);
        assertEquals(Color.BLUE, ColorUtils.getAverageColor(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon)));
    }
}
