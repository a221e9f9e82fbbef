/*
 * Builds small .hgt elevation files in a temporary folder and checks the path from TiledHgtReader
 * through the tiled slope provider and GoogleTileReferenceSlopeSampler to SlopesOnAndroid bitmaps.
 * writeHgt writes 1201 by 1201 signed shorts, northern row first, taking each elevation from a
 * function indexed from the south-west corner. The other tests check how the reader splits a
 * degree, where tile edges fall in latitude, and how a bitmap smaller than 256 is filled from its
 * buffer.
 */
package com.fenvelin.dem;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvelin.dem.google.GoogleTile;
import com.fenvelin.dem.google.GoogleTileReferenceSlopeSampler;
import com.fenvelin.dem.google.GoogleTileSampler;
import com.fenvelin.libs.maps.TiledHgtReader;
import com.fenvelin.slopator.SlopesOnAndroid;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.IntBinaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SlopeTilesTest {
    /**
     * A fresh folder for each test holds the .hgt files.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** Writes a 3" .hgt file; elevation(row from the south, column from the west) in metres. */
    static void writeHgt(File dir, String name, IntBinaryOperator elevation) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))))) {
            // Rows are written from 1200 down to 0, so the file starts at its northern edge while
            // the lambda still gets row 0 for the south; writeShort writes big-endian.
            for (int row = 1200; row >= 0; row--)
                for (int col = 0; col <= 1200; col++) out.writeShort(elevation.applyAsInt(row, col));
        }
    }

    private static void assertAllPixels(int color, Bitmap bitmap) {
        int[] pixels = new int[256 * 256];
        bitmap.getPixels(pixels, 0, 256, 0, 0, 256, 256);
        // Comparing hex strings makes a failure print both colours as readable numbers.
        for (int pixel : pixels) assertEquals(Integer.toHexString(color), Integer.toHexString(pixel));
    }

    @Test
    public void steepGroundColoursItsTileFlatGroundStaysClear() throws Exception {
        // flat south of 45.5°, north of it 67.5 m more per 3" row: tangent 0.75 on 90 m cells (37°)
        writeHgt(dir.getRoot(), "N45E006.hgt", (row, col) -> (Math.max(0, Math.min(row, 1000) - 600) * 135) / 2);
        // In the elevation above, row 600 is 45.5° and row 1000 about 45.83°. Between them each
        // row rises 135/2 m, which integer division makes 67 or 68, 67.5 on average. North of row
        // 1000 the ground is level at 27000 m.
        TiledSlopeProvider slopes = TiledSlopeProviders.getCachedTiledSlopeProvider(
                TiledGridProviders.getTiledGridProvider(new TiledHgtReader(dir.getRoot(), null, 1201, 0, 4)), 8, 1.0, 90.0);
        GoogleTileSampler sampler = new GoogleTileReferenceSlopeSampler(slopes);
        int x = GoogleTile.tileXFromLongitude(6.5, 14);

        // 45.55° lies inside the sloped band, so every pixel of the northern tile gets the colour
        // for that tangent.
        Bitmap north = new SlopesOnAndroid(sampler.getSampleBytes(x, GoogleTile.tileYFromLatitude(45.55, 14), 14,
                SlopeColorMap.TANGENT_ARRAY, SlopeColorMap.COLOR_ARRAY), 256).getBitmap();
        Bitmap south = new SlopesOnAndroid(sampler.getSampleBytes(x, GoogleTile.tileYFromLatitude(45.45, 14), 14,
                SlopeColorMap.TANGENT_ARRAY, SlopeColorMap.COLOR_ARRAY), 256).getBitmap();

        assertAllPixels(Color.rgb(255, 140, 0), north);
        // 45.45° is south of row 600, where the ground is level, so the tile stays transparent.
        assertAllPixels(Color.TRANSPARENT, south);
    }

    @Test
    public void readerCutsDegreesFromTheSouthWithSharedEdges() throws Exception {
        // Elevation rises 27 m per row from the south, plus 1 per 50 columns; the largest value,
        // 1200 * 27 + 24 = 32424, still fits a signed short.
        writeHgt(dir.getRoot(), "N45E006.hgt", (row, col) -> row * 27 + col / 50);
        TiledHgtReader reader = new TiledHgtReader(dir.getRoot(), null, 1201, 1, 4);

        // The piece has 601 rows: 600, plus the middle row it shares with the southern piece.
        // Index 0 is its south edge.
        short[][] northWest = reader.getFuture(45, 6, 1, 0).get();
        assertEquals(601, northWest.length);
        assertEquals(600 * 27, northWest[0][0]); // its south edge is the degree's middle row
        // The far corner is row 1200 and column 600: 1200 * 27 + 600 / 50 = 32412, so the piece's
        // rows run north and its columns east.
        assertEquals(1200 * 27 + 12, northWest[600][600]);
        assertNull(reader.getFuture(-1, -1, 0, 0).get()); // no S01W001.hgt
    }

    @Test
    public void aLatitudeJustNorthOfATileEdgeIsInTheTileAbove() {
        // Tile y grows southward, so this latitude is the northern edge of tile 1465000 at zoom
        // 22.
        double edge = GoogleTile.latitudeFromTileY(1465000, 22);
        // Moving 1e-7 degrees north crosses into the tile above, one lower in y.
        assertEquals(1464999, GoogleTile.tileYFromLatitude(edge + 1e-7, 22));
    }

    @Test
    public void aSmallerSlopeBitmapIsFilledFromItsBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(16 * 16 * 4);
        // The buffer holds 4 bytes per pixel in row order, so int index 255, the last one, is
        // pixel (15, 15).
        buffer.asIntBuffer().put(16 * 16 - 1, Color.RED);
        assertEquals(Color.RED, new SlopesOnAndroid(buffer, 16).getBitmap().getPixel(15, 15));
    }
}
