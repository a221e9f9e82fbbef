/*
 * Drives the catalog lists of the main, folder, details and QR reader screens under Robolectric
 * against a local server started per test, reading back what the lists show. Helpers set the
 * device position before a screen is built, place a list fragment in the main map container, find
 * list fragments by type, and read the adapter's items and titles, so tests can poll until rows
 * arrive. Tests cover paging by distance, offline and community lists, folders and user pages
 * opened from links, sort and filter dialogs, a failed request, a scanned code and row layouts
 * between ads.
 */
package com.belveria.ui.screens.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.Waits;
import com.belveria.data.CatalogObject;
import com.belveria.data.Filter;
import com.belveria.data.Folder;
import com.belveria.data.Trail;
import com.belveria.data.User;
import com.belveria.data.UserAuth;
import com.belveria.data.adapters.CatalogObjectRecyclerViewAdapter;
import com.belveria.data.api.FilterInfo;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.filters.FilterCriteriaElementProximity;
import com.belveria.data.managers.AppDataManager;
import com.belveria.location.LocationReference;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;
import com.belveria.ui.screens.FolderActivity;
import com.belveria.ui.screens.MainActivity;
import com.belveria.ui.screens.QRCodeReaderActivity;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.belveria.entities.Trails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogListTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        // LocationReference is a shared instance; clearing it here keeps one test's position from
        // carrying into the next.
        LocationReference.instance().setReference(null);
        server.stop();
    }

    /** The device's position, known before the lists start. */
    private static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    /** 12 more trails eastwards of Annecy, about 1 km apart: with the seed's 4, two pages of 10. */
    private static void postTrailsEastOfAnnecy() throws Exception {
        GLBelveriaApiClient client = AppDataManager.instance().apiClient();
        client.setUserSSOToken("demo-session");
        for (int i = 1; i <= 12; i++) {
            Trails trail = new Trails();
            trail.setName("East " + i);
            trail.setDepartLat(45.9);
            // Trail i departs i × 0.0129° east of 6.13; at latitude 45.9 that is about 0.0129 ×
            // 111.3 km × cos 45.9° ≈ i km, so East 4 lies near 4.0 km and East 5 near 5.0 km.
            trail.setDepartLng(6.13 + i * 0.0129);
            client.addTrail(trail);
        }
    }

    private static MainActivity mainAt(double lat, double lng) {
        locate(lat, lng);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An item of the activity's options menu, as the user taps it. */
    private static void tap(Activity activity, int item) {
        // Runs pending main-looper work first so the toolbar menu is in place;
        // performIdentifierAction returns false when no item handles the id, which fails the
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(item, 0));
    }

    /** The intent with the activity that Android picks for it, as it starts it. */
    private static Intent resolved(Intent intent) {
        // Asks the package manager which activity matches the intent's action and data, then makes
        // the intent explicit with that class name.
        return intent.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    private static <T extends Fragment> T show(MainActivity activity, T fragment) {
        // commitNow applies the replacement at once, so the fragment's view exists when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_map, fragment).commitNow();
        return fragment;
    }

    private static CatalogDataFragment catalogOf(MainActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the given list type, or null if the screen has none.
            if (f instanceof CatalogDataFragment && ((CatalogDataFragment) f).getType() == type) return (CatalogDataFragment) f;
        }
        return null;
    }

    private static RecyclerView listOf(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.rcvData);
    }

    private static ArrayList items(Fragment fragment) {
        RecyclerView.Adapter adapter = listOf(fragment).getAdapter();
        // Empty until an adapter is set, so waits can poll before the list is ready; once set, the
        // adapter must be a QueryableAdapter.
        return adapter == null ? new ArrayList() : ((com.belveria.data.adapters.QueryableAdapter) adapter).getItems();
    }

    private static ArrayList<String> names(Fragment fragment) {
        ArrayList<String> names = new ArrayList<>();
        // Each item is cast to CatalogObject; lists of other types, such as folders, are read
        // through items() instead.
        for (Object item : items(fragment)) names.add(((CatalogObject) item).getTitle());
        return names;
    }

    @Test
    public void nearestTrailsFromThePositionPageOnScrolling() throws Exception {
        postTrailsEastOfAnnecy();
        final CatalogDataFragment trails = catalogOf(mainAt(45.9, 6.13), CatalogDataFragment.TYPE_TRAILS);
        Waits.until("first page", () -> !items(trails).isEmpty());
        ArrayList<String> names = names(trails);
        // The first page holds 10 rows: the nearest seed trail, then East 1 to East 9 in order of
        // distance.
        assertEquals(10, names.size());
        assertEquals("Annecy lake shore", names.get(0));
        for (int i = 1; i < 10; i++) assertEquals("East " + i, names.get(i));

        // Scrolling to the last row asks for the next page; 16 = 4 seed trails + 12 posted ones,
        // with the farthest last.
        listOf(trails).scrollToPosition(listOf(trails).getAdapter().getItemCount() - 1);
        Waits.until("second page", () -> items(trails).size() == 16);
        assertEquals("Hautes Fagnes crossing", names(trails).get(15));
    }

    @Test
    public void offlineListComesFromTheLocalDatabaseByDistance() throws Exception {
        MainActivity activity = mainAt(50.3, 5.65);
        GLBelveriaApiClient client = AppDataManager.instance().apiClient();
        // Stored in the order 102, 103, 100, yet expected in a different order by distance from
        // 50.3, 5.65, so insertion order does not decide the listing.
        for (int id : new int[]{102, 103, 100}) DatabaseHelper.getDataDatabase().storeTrail(client.getTrailDetails(id, true));
        final CatalogDataFragment offline = show(activity, CatalogDataFragment.newInstance(CatalogDataFragment.TYPE_TRAILS, true, true));
        Waits.until("offline trails", () -> items(offline).size() == 3);
        assertEquals("[Ourthe loop, Bouillon MTB tour, Annecy lake shore]", names(offline).toString());
    }

    @Test
    public void aCommunitysTrails() throws Exception {
        MainActivity activity = mainAt(49.8, 5.1);
        // The community link and an empty filter info scope this list to community 30.
        final ContextDataFragment community = show(activity,
                ContextDataFragment.newInstance(ContextDataFragment.TYPE_TRAILS, Uri.parse("sitytrail://communities/30"), new FilterInfo()));
        Waits.until("community trails", () -> items(community).size() == 3);
        assertEquals("[Bouillon MTB tour, Ourthe loop, Hautes Fagnes crossing]", names(community).toString());
    }

    @Test
    public void aCommunitysPlacesLeaveOutTheirAuthor() throws Exception {
        MainActivity activity = mainAt(50.3, 5.65);
        final ContextDataFragment places = show(activity,
                ContextDataFragment.newInstance(ContextDataFragment.TYPE_PLACES, Uri.parse("sitytrail://communities/30"), new FilterInfo()));
        Waits.until("community places", () -> items(places).size() == 1);
        assertEquals(View.GONE, listOf(places).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtAuthorName).getVisibility());
    }

    @Test
    public void aRowOpensItsDetails() throws Exception {
        MainActivity activity = mainAt(50.32, 5.68);
        final CatalogDataFragment trails = catalogOf(activity, CatalogDataFragment.TYPE_TRAILS);
        Waits.until("trails", () -> !items(trails).isEmpty());
        // Clicking the first row, the trail nearest 50.32, 5.68, starts the details activity; the
        // started intent is then used to build that activity.
        listOf(trails).findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogObjectDetailsActivity.class.getName(), started.getComponent().getClassName());
        final CatalogObjectDetailsActivity details = Robolectric.buildActivity(CatalogObjectDetailsActivity.class, started).setup().get();
        // The title is there at once from the list's object; the description appears only once the
        // details have been fetched, hence the wait.
        assertEquals("Ourthe loop", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        Waits.until("details", () -> ((Trail) details.getObject()).getDetails() != null);
        assertEquals("Along the river", ((TextView) details.findViewById(R.id.txtDescription)).getText().toString());
    }

    @Test
    public void folderActivityShowsTheFoldersTrails() throws Exception {
        locate(50.5, 6.0);
        // The folder is passed both as the data link and as an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class)
                .setData(Uri.parse("sitytrail://folders/300")).putExtra("folder", new Folder(300, "Summer plans", new User(1, "demo")));
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        final Fragment trails = activity.getSupportFragmentManager().getFragments().get(0);
        Waits.until("folder trails", () -> items(trails).size() == 1);
        assertEquals("Hautes Fagnes crossing", names(trails).get(0));
    }

    @Test
    public void aProximityFilterGoesIntoTheQuery() throws Exception {
        postTrailsEastOfAnnecy();
        MainActivity activity = mainAt(45.9, 6.13);
        final CatalogDataFragment near = CatalogDataFragment.newInstance(CatalogDataFragment.TYPE_TRAILS, false, false);
        Filter filter = new Filter();
        // A 4500 m radius around the start point keeps East 1 to East 4, at about 1 to 4 km, and
        // drops East 5 at about 5 km.
        FilterCriteriaElementProximity around = new FilterCriteriaElementProximity("depart", 45.9, 6.13, 4500);
        around.setEnabled(true);
        filter.addElement(around);
        near.setFilter(filter);
        // The filter is set before the fragment is shown, and clearAndForceRefreshContent then
        // reloads the list with it.
        show(activity, near).clearAndForceRefreshContent();
        Waits.until("filtered trails", () -> !items(near).isEmpty());
        assertEquals("[Annecy lake shore, East 1, East 2, East 3, East 4]", names(near).toString());
    }

    @Test
    public void aFailedRequestShowsTheErrorView() throws Exception {
        // Points the API at port 1 on the local machine, so the list's first request fails.
        System.setProperty(AppDataManager.SERVER_PROPERTY, "http://127.0.0.1:1");
        final CatalogDataFragment trails = catalogOf(mainAt(45.9, 6.13), CatalogDataFragment.TYPE_TRAILS);
        final View error = trails.getView().findViewById(R.id.bevData);
        Waits.until("error view", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, listOf(trails).getVisibility());
        assertEquals(View.GONE, trails.getView().findViewById(R.id.prgCircle).getVisibility());
        // The error view's second child holds the message text.
        assertEquals(trails.getString(R.string.error_server_unreachable), ((TextView) ((ViewGroup) error).getChildAt(1)).getText().toString());
    }

    @Test
    public void theMenuShowsTheOfflineListsThenTheUsersOwn() throws Exception {
        // Signs in user 1 through the account manager and UserAuth, and stores trail 100 locally,
        // before the main screen is built.
        Account account = new Account("demo", GLVSityAccountDataManager.ACCOUNT_TYPE);
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "demo-session", null);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, "demo-session");
        UserAuth.setAuthenticatedUser(new User(1, "demo"));
        DatabaseHelper.getDataDatabase().storeTrail(AppDataManager.instance().apiClient().getTrailDetails(100, true));
        MainActivity activity = mainAt(50.3, 5.65);

        tap(activity, R.id.menu_list_offline);
        // Only the locally stored trail appears in the offline list.
        Waits.until("offline trails", () -> names(catalogOf(activity, CatalogDataFragment.TYPE_TRAILS)).equals(Arrays.asList("Ourthe loop")));
        tap(activity, R.id.menu_list_mine);
        Waits.until("my trails", () -> names(catalogOf(activity, CatalogDataFragment.TYPE_TRAILS)).equals(Arrays.asList("Bouillon MTB tour", "Annecy lake shore")));
        tap(activity, R.id.menu_my_space);
        // The my-space entry opens the users link for ID 1, the signed-in user.
        assertEquals(Uri.parse("sitytrail://users/1"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aLinkOpensAUsersContextWithItsListsACommunitysWithout() throws Exception {
        locate(50.3, 5.65);
        FolderActivity community = Robolectric.buildActivity(FolderActivity.class, resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("sitytrail://communities/30")))).setup().get();
        // A community page has two tabs; the user page below has at least three, with Lists at
        // index 2.
        assertEquals(2, ((ViewPager) community.findViewById(R.id.vpgLists)).getAdapter().getCount());
        AppDataManager.instance().apiClient().setUserSSOToken("demo-session");
        // Adding place 200 to folder 300 gives the folder one place besides its trail, which the
        // row text "1 trails, 1 places" checks.
        AppDataManager.instance().apiClient().addPoiToFolder(200, 300);
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("sitytrail://users/1")))).setup().get();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.vpgLists);
        assertEquals("Lists", tabs.getAdapter().getPageTitle(2));
        tabs.setCurrentItem(2);
        // After switching tabs, index 2 of the fragment list is taken as the Lists tab's fragment.
        final Fragment lists = activity.getSupportFragmentManager().getFragments().get(2);
        Waits.until("the user's lists", () -> items(lists).size() == 1);
        assertEquals("Summer plans", ((Folder) items(lists).get(0)).getName());
        assertEquals("1 trails, 1 places", ((TextView) listOf(lists).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void aSortThenAFilterReloadTheTabInView() throws Exception {
        MainActivity activity = mainAt(45.9, 6.13);
        final CatalogDataFragment trails = catalogOf(activity, CatalogDataFragment.TYPE_TRAILS);
        // The four seed trails are the rows that the sort and the filter below act on.
        Waits.until("trails", () -> items(trails).size() == 4);

        tap(activity, R.id.menu_sort);
        // Item 0 of the sort dialog gives the alphabetical order expected below.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Waits.until("by name", () -> names(trails).equals(Arrays.asList("Annecy lake shore", "Bouillon MTB tour", "Hautes Fagnes crossing", "Ourthe loop")));

        tap(activity, R.id.menu_filter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> rating = new ArrayList<>();
        filter.getWindow().getDecorView().findViewsWithText(rating, "Rating", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains Rating, then confirms; Bouillon MTB tour drops
        // out of the four.
        rating.get(0).performClick();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("rated 4 and more", () -> names(trails).equals(Arrays.asList("Annecy lake shore", "Hautes Fagnes crossing", "Ourthe loop")));
    }

    @Test
    public void aScannedCodeOpensItsTrailWithItsOwnersMenu() throws Exception {
        UserAuth.setAuthenticatedUser(new User(2, "alice"));
        MainActivity main = mainAt(50.3, 5.65);
        tap(main, R.id.menu_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // the camera stand-in sees no frame: the reader's scanner-app fallback reads the code
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, scan.intent).setup().get();
        // The reader is built from the same intent main started, so its result can be handed
        // straight back to main below.
        reader.performFallbackBarcodeSystem();
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "sitytrail://trails/100"));
        // Passes the reader's result code and intent to main as the answer to its scan request;
        // main then starts a view intent.
        shadowOf(main).receiveResult(scan.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // another link's screen, waiting for a trail that doesn't exist, keeps waiting
        CatalogObjectDetailsActivity missing = Robolectric.buildActivity(CatalogObjectDetailsActivity.class,
                resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("sitytrail://trails/987654")))).setup().get();
        // The unknown-trail screen is built first and checked only after the looper is idled, so
        // trail 100's load must not land on it.
        final CatalogObjectDetailsActivity details = Robolectric.buildActivity(CatalogObjectDetailsActivity.class, resolved(opened)).setup().get();
        Waits.until("the trail", () -> details.getObject() != null);
        assertEquals("Ourthe loop", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, missing.getObject());
        // The first toolbar item is expected to read Edit for the signed-in user 2.
        assertEquals("Edit", ((Toolbar) details.findViewById(R.id.action_bar)).getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void rowsHaveTheirLayoutsAndViewPositionsBetweenTheAds() throws Exception {
        MainActivity activity = mainAt(45.9, 6.13);
        final CatalogDataFragment trails = catalogOf(activity, CatalogDataFragment.TYPE_TRAILS);
        final CatalogDataFragment places = catalogOf(activity, CatalogDataFragment.TYPE_PLACES);
        Waits.until("trails", () -> items(trails).size() == 4);
        // a place row (its category has no icon) has the place layout's background
        Waits.until("place row", () -> listOf(places).findViewHolderForAdapterPosition(0) != null);
        assertEquals(trails.getResources().getColor(R.color.placeRowBackground),
                ((ColorDrawable) listOf(places).findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());

        // a row bound without a location, then with one, shows its distance again
        CatalogObjectRecyclerViewAdapter adapter = (CatalogObjectRecyclerViewAdapter) listOf(trails).getAdapter();
        CatalogObjectRecyclerViewAdapter.ViewHolder row = (CatalogObjectRecyclerViewAdapter.ViewHolder) listOf(trails).findViewHolderForAdapterPosition(0);
        Trail first = (Trail) items(trails).get(0);
        Location at = first.getLocation();
        first.setLocation(null);
        adapter.onBindViewHolder(row, 0);
        first.setLocation(at);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.llDistance).getVisibility());

        // rows (ads on, unpaid): trail 0, ad, trails 1 to 3; the third trail is row 3, and two
        // more trails come at row 5 with a second ad before the second of them
        final ArrayList<Integer> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                // A change records only its start position; an insert records its start and then
                // its count.
                notified.add(start);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.addAll(Arrays.asList(start, count));
            }
        });
        CatalogObject third = (CatalogObject) items(trails).get(2);
        // Updating the third trail reports a change at row 3, because an ad occupies row 1.
        adapter.updateTrail("trail://" + third.getID(), third);
        // Appending two trails inserts a range of 3 at row 5, two trails with an ad between them,
        // which gives [3, 5, 3].
        adapter.addItems(new ArrayList<>(items(trails).subList(0, 2)));
        assertEquals(Arrays.asList(3, 5, 3), notified);
    }
}
