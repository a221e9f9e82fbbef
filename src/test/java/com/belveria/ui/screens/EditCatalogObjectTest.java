/*
 * Tests editing a signed-in user's trail or place against a stub server. signIn registers an
 * account and sets UserAuth's user. details opens CatalogObjectDetailsActivity on a parcelable
 * object. edit reaches the editor through the details screen's options menu item with ID 1. save
 * clicks Save and waits until the editor finishes with RESULT_OK. Each test then reads the object
 * back through the app's API client, so the assertions check what the server stored, not what the
 * screen holds.
 */
package com.belveria.ui.screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.data.Category;
import com.belveria.data.Trail;
import com.belveria.data.TrailActivity;
import com.belveria.data.User;
import com.belveria.data.UserAuth;
import com.belveria.data.converters.PlaceConverter;
import com.belveria.data.converters.TrailConverter;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.managers.AppDataManager;
import com.belveria.ui.screens.dialogs.AddTrailActivityDialogFragment;
import com.fenvelin.belveria.entities.Communities;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the signed-in user's trail or place from its details screen, saved to the stub platform. */
@RunWith(RobolectricTestRunner.class)
public class EditCatalogObjectTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    /**
     * Stores the token both as the account's password and as its auth token of the app's auth
     * token type, then sets the authenticated user with the given ID. The tests pair user 1 with
     * trail 103 and user 2 with place 200.
     */
    private static void signIn(String username, String token, int userId) {
        Account account = new Account(username, GLVSityAccountDataManager.ACCOUNT_TYPE);
        AccountManager.get(App.getApplication()).addAccountExplicitly(account, token, null);
        AccountManager.get(App.getApplication()).setAuthToken(account, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, token);
        UserAuth.setAuthenticatedUser(new User(userId, username));
    }

    /** The token the SSO server gives for a login. */
    private String ssoToken(String username, String password) throws Exception {
        // Posts the credentials form-encoded to the stub's /sso/ endpoint and requires a 200
        // answer.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/sso/").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // The token is read from the api_key query parameter of the connection's final URL, which
        // is the URL after any redirect the connection followed.
        return Uri.parse(post.getURL().toString()).getQueryParameter("api_key");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Trail trail(int id) throws Exception {
        // Fetched from the server and converted on each call, so a call made after save() reflects
        // what was stored.
        return new TrailConverter().convert(AppDataManager.instance().apiClient().getTrailDetails(id));
    }

    private static CatalogObjectDetailsActivity details(String extra, Object object) {
        // The extra key, "trail" or "place", tells the details screen which kind of object it
        // receives.
        Intent intent = new Intent(App.getApplication(), CatalogObjectDetailsActivity.class).putExtra(extra, (android.os.Parcelable) object);
        return Robolectric.buildActivity(CatalogObjectDetailsActivity.class, intent).setup().get();
    }

    /** The editor the details screen's Edit item opens. */
    private static EditCatalogObjectActivity edit(CatalogObjectDetailsActivity details) {
        // The details screen fills a detached RoboMenu, and item 1 is selected as the Edit item.
        // assertTrue requires the screen to handle that selection.
        RoboMenu menu = new RoboMenu();
        details.onCreateOptionsMenu(menu);
        assertTrue(details.onOptionsItemSelected(menu.findItem(1)));
        // The editor is built from the intent the details screen started, as a real tap on Edit
        // would do.
        return Robolectric.buildActivity(EditCatalogObjectActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static void save(EditCatalogObjectActivity editor) throws InterruptedException {
        // Idles first so that what the editor posted while loading has run before Save is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnSave).performClick();
        // Polls up to 300 times with 10 ms sleeps, about 3 s, idling the looper so the save's
        // result can finish the editor.
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void savesTheNameAndStatusOfAnOwnTrail() throws Exception {
        signIn("demo", "demo-session", 1);
        RoboMenu menu = new RoboMenu();
        details("trail", trail(100)).onCreateOptionsMenu(menu);
        // Trail 100 is not the user's, so its menu has no item 1 and findItem returns null.
        assertNull("someone else's trail: no Edit", menu.findItem(1));
        // The trail starts private, so the status saved by the spinner below shows as a change to
        // public.
        assertEquals("private", trail(103).getVisibility());
        EditCatalogObjectActivity editor = edit(details("trail", trail(103)));
        assertEquals("the trail's own name, in its language", "Annecy lake shore", ((EditText) editor.findViewById(R.id.edtName)).getText().toString());
        ((EditText) editor.findViewById(R.id.edtName)).setText("Annecy lake at dawn");
        ((Spinner) editor.findViewById(R.id.spiStatus)).setSelection(1);
        // Selecting spinner position 1 is what saves the trail as "public", as the assertion below
        // checks.
        save(editor);

        Trail saved = trail(103);
        assertEquals("Annecy lake at dawn", saved.getName());
        assertEquals("public", saved.getVisibility());
    }

    @Test
    public void anAddedActivityBecomesTheMainCategoryWithItsDuration() throws Exception {
        signIn("demo", "demo-session", 1);
        Trail trail = trail(103);
        // Clearing the activities makes the added one the only one, so it must become the main and
        // sole category.
        trail.getActivities().clear();
        // The editor opens straight from an intent carrying the trail, without the details screen.
        EditCatalogObjectActivity editor = Robolectric.buildActivity(EditCatalogObjectActivity.class, new Intent().putExtra("trail", trail)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Stands in for the user confirming the dialog: its bundle carries a TrailActivity for
        // category 11 with difficulty 3 and duration 120, and button 0 is reported to the editor.
        AddTrailActivityDialogFragment dialog = AddTrailActivityDialogFragment.newInstance(EditCatalogObjectActivity.DIALOG_ADD_ACTIVITY);
        dialog.getBundle().putParcelable("activity", new TrailActivity(new Category(11, "Mountain bike", "", 0), 3, 120));
        editor.onDialogButtonClick(dialog, 0);
        save(editor);

        // The raw Trails entity is read, not the converted Trail, to check the main category,
        // category list, duration and difficulty the server stored.
        Trails saved = AppDataManager.instance().apiClient().getTrailDetails(103);
        assertEquals(11, (int) saved.getMainCategory().getId());
        assertEquals(1, saved.getCategories().size());
        assertEquals(120, (int) saved.getDuration());
        assertEquals(3, (int) saved.getDifficulty());
    }

    @Test
    public void savesAPlacesDescriptionAndAnEmptiedNameKeepsTheTitle() throws Exception {
        // This sign-in uses a token obtained from the SSO endpoint instead of a fixed string.
        signIn("alice", ssoToken("alice", "alice-hike"), 2);
        Communities ardennes = new Communities();
        ardennes.setId(30);
        ardennes.setName("Ardennes Trails");
        // Stores a publishing right for community 30 locally, so the editor's owner spinner lists
        // that community at position 1.
        DatabaseHelper.getDataDatabase().setUserPublishingRights(Collections.singletonList(ardennes));
        CatalogObjectDetailsActivity details = details("place", new PlaceConverter().convert(AppDataManager.instance().apiClient().getPoiDetails(200)));
        EditCatalogObjectActivity editor = edit(details);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the community alice publishes in owns too", "Ardennes Trails", ((Spinner) editor.findViewById(R.id.spiOwner)).getAdapter().getItem(1));
        assertEquals("Rocher du Hérou", ((EditText) editor.findViewById(R.id.edtName)).getText().toString());
        ((EditText) editor.findViewById(R.id.edtName)).setText("");
        ((EditText) editor.findViewById(R.id.edtDescription)).setText("A view over the Ourthe");
        save(editor);

        assertEquals("A view over the Ourthe", AppDataManager.instance().apiClient().getPoiDetails(200).getDescription());
        // The name was emptied in the editor, yet the server still holds the old name.
        assertEquals("Rocher du Hérou", AppDataManager.instance().apiClient().getPoiDetails(200).getName());
        // the details screen shows the place as the platform holds it, with the name it kept
        shadowOf(details).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Rocher du Hérou", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
    }
}
