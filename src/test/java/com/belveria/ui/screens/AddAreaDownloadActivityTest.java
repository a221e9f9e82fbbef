/*
 * Drives the area-download flow under Robolectric against a stub server that is started before
 * each test and stopped after it. MainActivity's menu opens AddAreaDownloadActivity. Its selector
 * fragment names the area and estimates its tile count, and the download then runs. The test
 * checks the tile cache database for the completed area and its linked tiles, then deletes them.
 * setUp empties the tile cache and clears the wifi requirement, so the counts start from zero and
 * the download does not depend on the connection type.
 */
package com.belveria.ui.screens;

import android.database.Cursor;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.ui.screens.fragments.MapSelectorFragment;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.cache.GAreaDownload;
import com.fenvelin.libs.maps.cache.TileCacheDatabase;
import com.fenvelin.libs.maps.cache.TileCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAreaDownloadActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The last assertion, that no map tile is left after the deletion, only holds if no tiles
        // remain from an earlier test.
        TileCacheDatabase.reset();
        App.getPreferences().putBoolean("app.map.download.wifiRequired", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTilesOfThePickedAreaAreDownloadedCountedThenDeleted() throws Exception {
        // the selector opens where the map was last: zoomed in on Mont Blanc, an area under a
        // square kilometre, down to zoom 17
        App.getPreferences().edit().putFloat("app.map.x", 6.86f).putFloat("app.map.y", 45.83f).putFloat("app.map.z", 16f).apply();
        // setup() takes the activity through create, start, resume and visible, so the menu can be
        // clicked at once.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        shadowOf(main).clickMenuItem(R.id.menu_add_area_download);
        // clickMenuItem only records the intent it starts, so the download screen is built from
        // that recorded intent.
        ActivityController<AddAreaDownloadActivity> screen = Robolectric.buildActivity(AddAreaDownloadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AddAreaDownloadActivity activity = screen.get();
        // the map sends its first camera 1.5 s after it is ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView name = (TextView) activity.findViewById(R.id.txtAreaName);
        // The place name arrives asynchronously, so the test polls for it rather than reading it
        // straight away.
        Waits.until("place named", () -> name.getText().length() > 0);
        assertEquals("Chamonix", name.getText().toString());
        // The download button is enabled only once the estimate is known. The count read next is
        // used later against both the final message and the linked row count.
        Waits.until("estimated", () -> activity.findViewById(R.id.btnDownloadArea).isEnabled());
        MapSelectorFragment selector = (MapSelectorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.areaSelector);
        int estimated = selector.getEstimatedTilesCount();
        // two requests at once (a camera change, then a finger lift): the one in progress drops
        // the second, so the estimate is shown once
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, so the anonymous watcher can increment a counter the test can read.
        int[] shown = new int[1];
        ((TextView) activity.findViewById(R.id.txtStorageEstimation)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown[0]++; }
        });
        selector.setCountMaps(1);
        selector.setCountMaps(1);
        Waits.until("estimated again", () -> shown[0] > 0);
        // After the first update, wait and idle again, so that a second estimate, if one were
        // sent, would be counted before the assertion.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown[0]);

        activity.findViewById(R.id.btnDownloadArea).performClick();
        TextView progress = (TextView) activity.findViewById(R.id.txtAreaProgress);
        // Polls up to 3000 times with 20 ms sleeps, about 60 s, idling the main looper each time
        // so posted progress updates reach the text view.
        for (int i = 0; i < 3000 && !progress.getText().toString().contains("downloaded"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The message carries the estimated count, so the download fetched exactly as many tiles
        // as were estimated.
        assertEquals("Map area Chamonix downloaded (" + estimated + " tiles).", progress.getText().toString());
        GAreaDownload area = TileCacheDatabase.instance().getAreaDownload("Chamonix");
        assertTrue(area.isCompleted());
        // Counts the rows that link tiles to this download's ID in the tile cache's own SQLite
        // database.
        Cursor linked = TileCacheDatabase.instance().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM Maptiles_Downloads WHERE download_id = ?", new String[]{String.valueOf(area.getID())});
        // The cursor starts before its first row, so it must be moved there before the count can
        // be read.
        linked.moveToFirst();
        assertEquals(estimated, linked.getInt(0));
        linked.close();

        // the maps shown cache the tiles they show: closed first, and their last tiles in
        screen.destroy();
        start.destroy();
        Thread.sleep(500);
        // Deleting the area removes its download record and, with the cache reset and both maps
        // closed, every tile in the cache.
        TileCacheManager.instance().deleteTilesOfArea(area);
        assertNull(TileCacheDatabase.instance().getAreaDownload("Chamonix"));
        assertEquals(0, TileCacheDatabase.instance().getAllMaptilesCount());
    }
}
