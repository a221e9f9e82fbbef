/*
 * Checks that SlopeLayer renders a zoom-14 PNG tile from elevation served by a StubServer. A pixel
 * mid-slope gets a violet colour, a pixel on the valley floor stays transparent, and a zoom-13
 * request returns null.
 */
package com.belveria.maps.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.fenvelin.dem.google.GoogleTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SlopeLayerTest {

    /** The tile's pixel at (lat, lon): a pixel at zoom z is a tile at zoom z + 8. */
    private static int pixel(Bitmap tile, int x, int y, double lat, double lon) {
        // At zoom 14 a tile is 256 px wide, so a point's zoom-22 tile index minus x·256 (x << 8)
        // is its pixel column within tile x. For example, index 256·x + 10 gives column 10. Rows
        // are found the same way.
        return tile.getPixel(GoogleTile.tileXFromLongitude(lon, 22) - (x << 8), GoogleTile.tileYFromLatitude(lat, 22) - (y << 8));
    }

    @Test
    public void slopeTileComputedFromServedElevation() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            SlopeLayer layer = new SlopeLayer();
            int x = GoogleTile.tileXFromLongitude(6.5, 14), y = GoogleTile.tileYFromLatitude(45.5, 14);
            byte[] png = layer.tileLoad(x, y, 14);
            Bitmap tile = BitmapFactory.decodeByteArray(png, 0, png.length);

            // the stub's hills: at 45.5° N 6.5° E mid-slope, 1.26 (52°), 1/144° further south a valley floor
            assertEquals(Color.rgb(238, 130, 238), pixel(tile, x, y, 45.5, 6.5));
            // 0.25/36 degrees equals the 1/144° in the comment above, measured south of the first
            // point.
            assertEquals(Color.TRANSPARENT, pixel(tile, x, y, 45.5 - 0.25 / 36, 6.5));
            // The parent tile at zoom 13 (x >> 1, y >> 1) yields no image.
            assertNull(layer.tileLoad(x >> 1, y >> 1, 13));
        } finally {
            server.stop();
        }
    }
}
