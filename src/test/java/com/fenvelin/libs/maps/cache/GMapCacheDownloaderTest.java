/*
 * Tests area downloads of tiles against a local StubServer, which is started before each test and
 * stopped after it. TileCacheDatabase is reset first, so counts of tiles and area records start
 * from nothing. The tests cover the maximum zoom chosen from an area's size, how 404 and 403
 * answers count towards success, and rebuilding the tile index from tile files.
 */
package com.fenvelin.libs.maps.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GMapCacheDownloaderTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Clears the tiles and area records left by earlier tests, so the counts below begin at
        // zero.
        TileCacheDatabase.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theZoomShrinksAsTheAreaGrows() {
        BBOX small = new BBOX(6.85, 6.87, 45.82, 45.84);
        assertTrue(small.getAreaKm2() < 7);
        // With -1 the area alone gives 17; a cap of 15 lowers the result to 15.
        assertEquals(17, GMapCacheDownloader.getMaxZoomDependingOnArea(small, -1));
        assertEquals(15, GMapCacheDownloader.getMaxZoomDependingOnArea(small, 15));
        // Twice as wide and twice as high gives four times the area, and the maximum zoom drops by
        // one level, since each level quarters a tile's area.
        BBOX larger = new BBOX(6.85, 6.89, 45.82, 45.86);
        assertEquals(16, GMapCacheDownloader.getMaxZoomDependingOnArea(larger, -1));
    }

    @Test
    public void tilesTheSourceHasntCompleteTheAreaRefusedOnesDont() {
        BBOX bbox = new BBOX(6.85, 6.87, 45.82, 45.84);
        // 404: the source has none of these tiles
        TMSDownloadableMapType none = new TMSDownloadableMapType(server.getUrl() + "/tiles/none/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>.jpg", "none");
        none.setMinZoom(12);
        GMapCacheDownloader missing = new GMapCacheDownloader(none, new GAreaDownload("none", bbox), 14);
        // A 404 is neither stored nor failed, so download returns true and the area is recorded as
        // completed.
        assertTrue(missing.download(null));
        assertEquals(0, missing.getStoredCount() + missing.getFailedCount());
        assertTrue(TileCacheDatabase.instance().getAreaDownload("none").isCompleted());

        // 403: the source refuses them
        TMSDownloadableMapType refusing = new TMSDownloadableMapType(server.getUrl() + "/prod/belveria/users/me?tile=<<DYN_Z>>_<<DYN_X>>_<<DYN_Y>>", "refusing");
        refusing.setMinZoom(12);
        GMapCacheDownloader refused = new GMapCacheDownloader(refusing, new GAreaDownload("refused", bbox), 14);
        assertFalse(refused.download(null));
        // Every tile from the minimum zoom of 12 up to 14 counts as failed, as many as
        // estimateNumOfTiles gives for the same box and zoom.
        assertEquals(GMapCacheDownloader.estimateNumOfTiles(refusing, bbox, 14, false), refused.getFailedCount());
        assertFalse(TileCacheDatabase.instance().getAreaDownload("refused").isCompleted());
        // No tile body is kept for refused tiles.
        assertEquals(0, TileCacheDatabase.instance().getAllMaptilesCount());
    }

    @Test
    public void theIndexIsRebuiltFromTheTileFilesBesideTheDatabaseFile() {
        TMSDownloadableMapType type = new TMSDownloadableMapType(server.getUrl() + "/tiles/t/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>.png", "t");
        assertTrue(type.tileSave(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, 1, 2, 3, false));
        // A tile file written without an index row makes a rebuild needed.
        assertTrue(TileCacheDatabase.isCacheRebuildNeeded());
        TileCacheDatabase.rebuildCache();
        assertFalse(TileCacheDatabase.isCacheRebuildNeeded());
        // Opens the database file directly, so the rows are read as rebuildCache wrote them and
        // not through TileCacheDatabase.
        SQLiteDatabase rebuilt = SQLiteDatabase.openDatabase(TileCacheDatabase.obtainCacheDatabaseFile().getPath(), null, 0);
        Cursor c = rebuilt.rawQuery("SELECT filename FROM Maptiles WHERE filename NOT LIKE 'EMPTY%'", null);
        assertTrue(c.moveToFirst());
        // The rebuilt filename is x_y_z_name: 1_2_3 for x=1, y=2, z=3 of type t.
        assertEquals("1_2_3_t", c.getString(0));
        c.close();
        rebuilt.close();
    }
}
