/*
 * Tests TMSDownloadableMapType and its relatives against a local StubServer. It covers fetching
 * and caching tiles, answers when offline, enlarging tiles above the source's maximum zoom, and
 * filling URL placeholders, including an account token. Each test starts a fresh server and resets
 * the tile database; setOnline switches the connection state that tileLoad sees.
 */
package com.fenvelin.libs.maps.maptypes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import com.belveria.maps.SITYMapType;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.maps.cache.TileCacheDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TMSDownloadableMapTypeTest {

    private StubServer server;
    private TMSDownloadableMapType type;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        TileCacheDatabase.reset();
        type = new TMSDownloadableMapType(server.getUrl() + "/tiles/topo/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>.png", "topo");
        // The source maximum of 12 sets where tiles begin to be enlarged in the zoom-14 test.
        type.setMaxZoom(12);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) App.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes the state of the current active network, so that network must exist.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online
                ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void tileIsFetchedCachedAndReadBack() {
        assertFalse(type.tileExists(530, 360, 10));
        byte[] fetched = type.tileLoad(530, 360, 10);
        assertTrue(type.checkTile(fetched));
        assertTrue(type.tileExists(530, 360, 10));
        // With the server gone, both reads below can only come from the cache, so tileLoad reads
        // the cache before going to the network.
        server.stop();
        assertArrayEquals(fetched, type.tileOpen(530, 360, 10));
        assertArrayEquals(fetched, type.tileLoad(530, 360, 10));
    }

    @Test
    public void offlineGivesTheNoTileImageOrACropOfACachedLowerTile() {
        setOnline(false);
        // NO_TILE_OFFLINE is a shared instance, so assertSame checks that this exact array comes
        // back.
        assertSame(TMSDownloadableMapType.NO_TILE_OFFLINE, type.tileLoad(4, 4, 4));
        setOnline(true);
        assertNotNull(type.tileLoad(2, 2, 3));
        setOnline(false);
        // Tile (4,4,4) is the top-left quarter of the cached (2,2,3), since 2×2 = 4 at the next
        // level.
        byte[] crop = type.tileLoad(4, 4, 4);
        Bitmap bitmap = BitmapFactory.decodeByteArray(crop, 0, crop.length);
        assertEquals(256, bitmap.getWidth());
        // The crop is returned but not saved as a zoom-4 tile.
        assertFalse(type.tileExists(4, 4, 4));
    }

    @Test
    public void aboveTheSourceMaximumTheTileIsEnlargedFromTheLastLevel() {
        // Zoom 14 is two levels above 12, so the source tile is (8480/4, 5760/4) = (2120, 1440) at
        // zoom 12; that tile is cached and the enlarged one is not.
        byte[] z14 = type.tileLoad(8480, 5760, 14);
        assertTrue(type.checkTile(z14));
        assertTrue(type.tileExists(2120, 1440, 12));
        assertFalse(type.tileExists(8480, 5760, 14));
    }

    @Test
    public void tileUrlsFillTheirPlaceholders() {
        TMSMapType tms = new TMSMapType("http://h/<<DYN_Z>>/<<DYN_XTMS>>/<<DYN_YTMS>>", "t");
        // At zoom 4 there are 16 columns and rows: x 17 gives 1 (17 − 16), and row 3 counted from
        // the bottom is 15 − 3 = 12.
        assertEquals("http://h/4/1/12", tms.getMapTileURL(17, 3, 4));
        TMSMapType rowsOnly = new TMSMapType("http://h/<<DYN_Z>>/<<DYN_X>>/<<DYN_YTMS>>", "r");
        assertEquals("http://h/4/5/12", rowsOnly.getMapTileURL(5, 3, 4));

        StyledRasterMapType styled = new StyledRasterMapType("s", "{\"sources\":{\"near\":{\"tiles\":[\"n/{z}/{x}/{y}\"],"
                + "\"scheme\":\"tms\"},\"far\":{\"tiles\":[\"f/{z}/{x}/{y}\"]}},\"layers\":[{\"type\":\"raster\","
                + "\"source\":\"near\",\"minzoom\":10},{\"type\":\"raster\",\"source\":\"far\",\"maxzoom\":9}]}");
        // At zoom 10 only the near layer applies (minzoom 10), and its tms scheme flips y: 1023 −
        // 3 = 1020.
        assertEquals("n/10/5/1020", styled.getMapTileURL(5, 3, 10));
        // At zoom 4 the far layer (maxzoom 9) applies, without a scheme, so y stays 3.
        assertEquals("f/4/5/3", styled.getMapTileURL(5, 3, 4));

        String url = "http://h/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>.png?token=<<DYN_TOKEN>>";
        // With no account the token placeholder is left empty.
        assertEquals("http://h/4/5/3.png?token=", new SITYMapType(url, "s").getMapTileURL(5, 3, 4));
        AccountManager accounts = AccountManager.get(App.getApplication());
        Account account = new Account("walker", GLVSityAccountDataManager.ACCOUNT_TYPE);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, "t0k");
        // A new instance is built after the auth token is stored on the account, and its URL
        // carries that token.
        assertEquals("http://h/4/5/3.png?token=t0k", new SITYMapType(url, "s").getMapTileURL(5, 3, 4));
    }
}
