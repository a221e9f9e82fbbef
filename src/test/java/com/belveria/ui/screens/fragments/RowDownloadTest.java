/*
 * Drives MainActivity's trail lists against a StubServer to check a row's DownloadButton through
 * its modes: unavailable until premium is bought, then download, then stored, then download again
 * once the offline copy is removed. setUp builds state that each test leans on: a fresh tile
 * cache, a created DataDownloadService, an account in AccountManager and a simulated GPS fix.
 * tearDown undoes the billing swap before it destroys the service and stops the server. buttonOf
 * polls a list's RecyclerView until the row of a trail id is bound, and buttonOfNow wraps it for
 * use inside wait conditions. Rows are looked up again after every change, because a rebind can
 * give the row a different holder.
 */
package com.belveria.ui.screens.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.data.CatalogObject;
import com.belveria.data.User;
import com.belveria.data.UserAuth;
import com.belveria.data.adapters.CatalogObjectRecyclerViewAdapter;
import com.belveria.pricing.PremiumChecker;
import com.belveria.service.DataDownloadService;
import com.belveria.ui.screens.MainActivity;
import com.belveria.ui.views.DownloadButton;
import com.fenvelin.abo.GLVAboUrls;
import com.fenvelin.libs.abo.billing.BillingManager;
import com.fenvelin.libs.abo.ui.screens.dialogs.StoreDialogFragment;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.maps.cache.TileCacheDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trail's row on the start screen: kept offline from its button, listed offline, removed. */
@RunWith(RobolectricTestRunner.class)
public class RowDownloadTest {

    private StubServer server;
    /**
     * Created in setUp and destroyed in tearDown, so each test gets a service of its own.
     */
    private ServiceController<DataDownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Clears tiles kept by an earlier test, so what a test stores starts from empty.
        TileCacheDatabase.reset();
        // the service the lists bind, as Android creates it
        service = Robolectric.buildService(DataDownloadService.class).create();
        // The download preference is set to false, so the downloads below don't wait on a Wi-Fi
        // check.
        App.getPreferences().putBoolean("app.map.download.wifiRequired", false);
        // The account is added with no password and no extras; only the second test also gives it
        // an auth token.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("demo", GLVSityAccountDataManager.ACCOUNT_TYPE), null, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.32);
        fix.setLongitude(5.68);
        // The fix is stamped with the current time rather than left at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @After
    public void tearDown() throws Exception {
        // This is put back first, so a paying BillingManager never outlives the test that set it.
        billing(null);
        service.destroy();
        server.stop();
    }

    /** Puts a billing service in place of the stand-in's (null: the stand-in again). */
    private static void billing(BillingManager billing) throws Exception {
        // sInstance is static, so set is called with a null target; the value replaces whatever
        // the class would hand out.
        Field instance = BillingManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, billing);
    }

    /** The download button of the row of the trail, once the list shows it. */
    private static DownloadButton buttonOf(Fragment list, long id) throws InterruptedException {
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.rcvData);
        DownloadButton[] found = new DownloadButton[1];
        // found is a one-element array because the lambda can only write to an effectively final
        // local; the condition turns true once a bound holder shows the trail id.
        Waits.until("row " + id, () -> {
            // The adapter is checked on every step because the list may not have one yet while it
            // loads.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
                // findViewHolderForAdapterPosition gives null for positions that are not laid out,
                // and the instanceof test below skips those.
                RecyclerView.ViewHolder vh = rows.findViewHolderForAdapterPosition(i);
                if (vh instanceof CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder
                        && ((CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh).listObject.getID() == id) {
                    found[0] = ((CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh).btnDownload;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static CatalogDataFragment trailsOf(MainActivity activity) {
        // Returns the first trails list the manager holds, or null; the second test compares
        // references to see when the list has been replaced.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof CatalogDataFragment && ((CatalogDataFragment) f).getType() == CatalogDataFragment.TYPE_TRAILS) return (CatalogDataFragment) f;
        return null;
    }

    @Test
    public void aTrailIsDownloadedFromItsRowListedOfflineThenRemoved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CatalogDataFragment nearest = trailsOf(activity);
        // someone else's trail: premium only, and the user hasn't paid
        DownloadButton button = buttonOf(nearest, 100);
        // Nothing is paid yet, so this premium-only trail's row offers no download.
        assertEquals(DownloadButton.MODE_UNAVAILABLE, button.getMode());

        // premium bought in the shop PremiumChecker opens (Google Play builds), the billing service
        // answering paid for a day (set here only: the stand-in never pays)
        billing(new BillingManager() {
            @Override
            public void purchase(Activity activity, String product, OnPurchaseFinishedListener listener) {
                // The expiry passed back is now plus 86400000 ms, one day ahead.
                listener.onPurchaseFinished(product, new Date(System.currentTimeMillis() + 86400000L));
            }
        });
        StoreDialogFragment.newInstanceWithUrl(PremiumChecker.DIALOG_STORE,
                GLVAboUrls.getMobileURLForCategoryAndTag("SITYTRAILPREMIUM", "premium"), "sitytrail_premium").show(activity);
        // Running the main looper lets the dialog fragment's transaction commit before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment store = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("store" + PremiumChecker.DIALOG_STORE);
        ((AlertDialog) store.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast confirms that the purchase went through the overridden purchase method.
        assertEquals(activity.getString(R.string.store_paid), ShadowToast.getTextOfLatestToast());
        // The list is rebound by hand so its rows pick up the premium state.
        nearest.updateRecyclerView();
        // buttonOfNow is used rather than the earlier button, since rebinding can give the row
        // another view holder.
        Waits.until("downloadable", () -> buttonOfNow(nearest, 100).getMode() == DownloadButton.MODE_DOWNLOAD);
        buttonOfNow(nearest, 100).performClick();
        // Waits until the download finishes and the row reports the trail as stored.
        Waits.until("stored", () -> buttonOfNow(nearest, 100).getMode() == DownloadButton.MODE_STORED);

        // A second trails list, built with both flags true; commitNow makes its view exist before
        // buttonOf reads it.
        CatalogDataFragment offline = CatalogDataFragment.newInstance(CatalogDataFragment.TYPE_TRAILS, true, true);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_map, offline).commitNow();
        DownloadButton stored = buttonOf(offline, 100);
        // Only the trail downloaded above is listed, so exactly one row is expected.
        assertEquals(1, offline.getView().<RecyclerView>findViewById(R.id.rcvData).getAdapter().getItemCount());
        assertEquals("Ourthe loop", ((CatalogObject) ((CatalogObjectRecyclerViewAdapter) offline.getView()
                .<RecyclerView>findViewById(R.id.rcvData).getAdapter()).getItems().get(0)).getTitle());

        // the stored button removes the offline copy
        stored.performClick();
        // The removal is checked on the nearest list, not the offline one, so the change must
        // reach the other list too.
        Waits.until("removed", () -> buttonOfNow(nearest, 100).getMode() == DownloadButton.MODE_DOWNLOAD);
    }

    @Test
    public void theUsersOwnTrailIsKeptThenRemovedFromMyTrails() throws Exception {
        Account account = new Account("demo", GLVSityAccountDataManager.ACCOUNT_TYPE);
        // The auth token and the authenticated User 1 "demo" are set before the activity starts,
        // so the app sees a signed-in user from the start.
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, "demo-session");
        UserAuth.setAuthenticatedUser(new User(1, "demo"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CatalogDataFragment nearest = trailsOf(activity);
        // Idles so the action bar menu is built before its item is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_list_mine, 0));
        // Opening "my trails" puts a different trails fragment in place; the wait ends when
        // trailsOf stops returning the nearest list.
        Waits.until("my trails", () -> trailsOf(activity) != nearest);
        CatalogDataFragment mine = trailsOf(activity);
        // Trail 102 is the user's own, and its button is clicked with no purchase first.
        buttonOf(mine, 102).performClick();
        Waits.until("stored", () -> buttonOfNow(mine, 102).getMode() == DownloadButton.MODE_STORED);
        // Clicking the stored button removes the offline copy again.
        buttonOfNow(mine, 102).performClick();
        Waits.until("removed", () -> buttonOfNow(mine, 102).getMode() == DownloadButton.MODE_DOWNLOAD);
    }

    private static DownloadButton buttonOfNow(Fragment list, long id) {
        try {
            // Wraps the checked InterruptedException in an unchecked IllegalStateException; when
            // called inside a Waits.until condition, each call runs a nested wait of its own.
            return buttonOf(list, id);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
