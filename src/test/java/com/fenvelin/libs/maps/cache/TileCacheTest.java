/*
 * Tests how TileCacheDatabase and TileCacheManager keep stored tiles: browsed tiles are trimmed to
 * a limit taken from the preferences, and area downloads share tiles. Each test resets the
 * database first. The tile helper marks each tile's bytes with its x, so the bytes read back show
 * which tile survived.
 */
package com.fenvelin.libs.maps.cache;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GTile;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TileCacheTest {

    private final TMSDownloadableMapType type = new TMSDownloadableMapType("http://unused/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>", "cached");

    @Before
    public void setUp() {
        TileCacheDatabase.reset();
    }

    private GTile tile(int x) {
        GTile tile = new GTile(x, 1, 10, type);
        // The fifth byte is x, so tileOpen(...)[4] identifies the tile that came back.
        tile.contents = new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) x};
        return tile;
    }

    @Test
    public void browsedTilesAreTrimmedOldestFirstToTheLimit() {
        for (int x = 0; x < 5; x++) assertTrue(type.tileSave(tile(x).contents, x, 1, 10, false));
        assertEquals(5, TileCacheDatabase.instance().getDownloadedMaptilesCount());

        // Set after the saves: every 100th save of the process trims too, and earlier tests' saves count.
        App.getPreferences().putString("app.map.cache.maxTiles", "3");
        // The reset applies the limit of 3, and the oldest are removed: tiles 0 and 1 go, and 2 to
        // 4 stay.
        TileCacheDatabase.reset();
        assertEquals(3, TileCacheDatabase.instance().getDownloadedMaptilesCount());
        assertFalse(type.tileExists(1, 1, 10));
        assertEquals(4, type.tileOpen(4, 1, 10)[4]);

        TileCacheDatabase.instance().deleteAllMaptiles(true);
        assertEquals(0, TileCacheDatabase.instance().getAllMaptilesCount());
    }

    @Test
    public void deletingAnAreaDeletesItsTilesButNotThoseOfAnotherArea() {
        GAreaDownload alps = new GAreaDownload("alps", new BBOX(6, 7, 45, 46));
        GAreaDownload jura = new GAreaDownload("jura", new BBOX(5, 6, 46, 47));
        TileCacheDatabase.instance().insertAreaDownload(alps);
        TileCacheDatabase.instance().insertAreaDownload(jura);
        TileCacheManager.instance().storeTile(alps, tile(1), true, true);
        TileCacheManager.instance().storeTile(jura, tile(2), true, true);
        // Tile 2 now belongs to both areas.
        TileCacheManager.instance().storeExistingTileForArea(alps, tile(2));

        // The area is read back from the database, not taken from the local object.
        TileCacheManager.instance().deleteTilesOfArea(TileCacheDatabase.instance().getAreaDownload("jura"));
        assertNull(TileCacheDatabase.instance().getAreaDownload("jura"));
        // Deleting jura removes its record, but tile 2 stays because alps still holds it.
        assertEquals(2, type.tileOpen(2, 1, 10)[4]);

        TileCacheManager.instance().deleteTilesOfArea(TileCacheDatabase.instance().getAreaDownload("alps"));
        assertFalse(type.tileExists(1, 1, 10));
        assertNull(type.tileOpen(2, 1, 10));
        // Deleting alps removes tile 1 and the shared tile 2, leaving no tiles.
        assertEquals(0, TileCacheDatabase.instance().getAllMaptilesCount());
    }
}
