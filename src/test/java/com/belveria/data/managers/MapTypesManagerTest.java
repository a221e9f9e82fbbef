/*
 * Checks which map type MapTypesManager serves. With no choice stored it serves the database
 * default, with tile URLs on the stub server. A stored, subscribed choice is served with its own
 * URL template and zoom limits. An unsubscribed or unknown choice falls back to the default.
 */
package com.belveria.data.managers;

import android.content.ContentValues;

import com.belveria.data.db.DatabaseHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;
import com.fenvelin.maps.entities.MapsMaptypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapTypesManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the map type as its JSON form under its id. Conflict mode 5 is
     * SQLiteDatabase.CONFLICT_REPLACE, so a second store with the same id overwrites the first.
     */
    private static void store(String id, boolean subscribed) throws Exception {
        MapsMaptypes maptype = new MapsMaptypes();
        maptype.setMaptypeId(id);
        // The <<DYN_Z>>, <<DYN_X>> and <<DYN_Y>> placeholders are filled per tile. The relative
        // path is expected to come out under the server's URL.
        maptype.setUrl("/tiles/" + id + "/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>.png");
        maptype.setMinzoom(5);
        maptype.setMaxzoom(15);
        maptype.setNameEn(id);
        maptype.setSubscribed(subscribed);
        ContentValues values = new ContentValues();
        values.put("maptype_id", id);
        values.put("json", new ObjectMapper().writeValueAsString(maptype));
        DatabaseHelper.getMapDatabase().getWritableDatabase().insertWithOnConflict("Maptypes", null, values, 5);
    }

    @Test
    public void theChosenMapTypeWhenSubscribedElseTheDefault() throws Exception {
        MapTypesManager manager = new MapTypesManager();
        String defaultId = DatabaseHelper.getMapDatabase().getDefaultMaptype().getMaptypeId();
        TMSDownloadableMapType current = manager.getCurrentTMSMapType();
        assertEquals(defaultId, current.name());
        assertTrue(current.getMapTileURL(1, 2, 3).startsWith(server.getUrl() + "/tiles/"));

        store("paid", true);
        App.getPreferences().putString("app.map.maptype", "paid");
        current = manager.getCurrentTMSMapType();
        assertEquals("paid", current.name());
        // The arguments (1, 2, 3) fill the template as z=3, x=1, y=2, which gives
        // /tiles/paid/3/1/2.png.
        assertEquals(server.getUrl() + "/tiles/paid/3/1/2.png", current.getMapTileURL(1, 2, 3));
        assertEquals(15, current.getSourceMaxZoomLevel());

        // The same id is rewritten as unsubscribed, so the stored choice "paid" no longer
        // qualifies.
        store("paid", false);
        assertEquals(defaultId, manager.getCurrentMaptype().getMaptypeId());
        App.getPreferences().putString("app.map.maptype", "unknown");
        assertEquals(defaultId, manager.getCurrentMaptype().getMaptypeId());
        // After the fallback, the app.debug.mapType preference holds the default id.
        assertEquals(defaultId, App.getPreferences().getString("app.debug.mapType", null));
    }
}
