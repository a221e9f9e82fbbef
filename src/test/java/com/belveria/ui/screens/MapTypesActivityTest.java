/*
 * Drives the map types screen against a stub server. openList waits for the list's adapter, then
 * lays the RecyclerView out at a fixed size so that its rows exist as children. row finds a row by
 * the text of its name. One test picks a map type and checks the stored preference, the screen
 * closing and the main map after it resumes. The other starts a purchase with an account
 * registered and checks the unpaid answer and the fallback map type.
 */
package com.belveria.ui.screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.data.managers.MapTypesManager;
import com.fenvelin.libs.abo.GLVAboDataManager;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.maptypes.RasterMapType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map types screen over the stub platform. */
@RunWith(RobolectricTestRunner.class)
public class MapTypesActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static RecyclerView openList(MapTypesActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rcvMaps);
        // Polls up to 200 times with 25 ms sleeps, about 5 s, until the adapter is set, idling the
        // looper so the loaded data can be delivered.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // Without a measure and layout pass, the RecyclerView has no child rows for row() to
        // search. A 480 by 2000 pixel frame gives it room to lay out the rows the tests look for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The row whose name is the given text. */
    private static View row(RecyclerView list, String name) {
        // Only laid-out children are searched, and names must match exactly. A missing row fails
        // with an AssertionError that names it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvName);
            if (name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheGroupsAndPickingAMapTypeMakesItTheMapsAndCloses() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_maptypes);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        MapTypesActivity activity = Robolectric.buildActivity(MapTypesActivity.class, started).setup().get();
        RecyclerView list = openList(activity);
        // Each group has a header row, so 2 headers plus 3 map types make 5 items.
        assertEquals("2 groups, 3 map types", 5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, row(list, "Free maps").findViewById(R.id.btnBuy).getVisibility());

        // Picking a row stores its ID in the map type preference and finishes the screen.
        row(list, "Relief").performClick();
        assertEquals("relief", App.getPreferences().getString("app.map.maptype", null));
        assertTrue(activity.isFinishing());
        // Main goes back through pause, stop, restart and resume, so its map shows the newly
        // chosen type.
        main.pause().stop().restart().start().resume();
        GMap map = ((GMapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_map)).getFenvelinMap();
        assertEquals("relief", ((RasterMapType) map.getMapType()).name());
    }

    @Test
    public void buyingAGroupAnswersUnpaid() throws Exception {
        Account account = new Account("demo", GLVSityAccountDataManager.ACCOUNT_TYPE);
        // The account is registered without a password. It is only there so that the purchase flow
        // has an account.
        AccountManager.get(App.getApplication()).addAccountExplicitly(account, null, null);
        MapTypesActivity activity = Robolectric.buildActivity(MapTypesActivity.class).setup().get();
        RecyclerView list = openList(activity);

        View buy = row(list, "Topographic maps").findViewById(R.id.btnBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        shadowOf(getMainLooper()).idle();
        // The first fragment is taken to be the store dialog opened by the buy button, and its
        // positive button confirms the purchase.
        Dialog store = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((AlertDialog) store).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(activity.getString(R.string.store_not_paid), ShadowToast.getTextOfLatestToast());
        // The stub answers the purchase as unpaid, so the "topo" group has no activation.
        assertNull(GLVAboDataManager.instance().getLastSubscriptiongroupResult("topo").getActivation());
        // With the group not activated, choosing "topohd" still leaves "belveria-topo" as the
        // current map type.
        App.getPreferences().putString("app.map.maptype", "topohd");
        assertEquals("belveria-topo", new MapTypesManager().getCurrentMaptype().getMaptypeId());
    }
}
