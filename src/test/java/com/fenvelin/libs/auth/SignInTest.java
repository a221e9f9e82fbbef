/*
 * Plays the whole sign-in on GLVSityAccountAuthenticatorActivity. The activity is built from the
 * intent that GLVSityAccountAuthenticator.addAccount returns. The test posts the login form itself
 * to the URL the web view last loaded, then hands the final page to the web view's client as if
 * loading had finished. After a good password, the checks follow the token to the platform API,
 * UserAuth, MainActivity's menu and the subscriptions link on MapTypesActivity. The other tests
 * cover a wrong password, which URLs the client takes over from the web view, and the dialog shown
 * with no connection.
 */
package com.fenvelin.libs.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belveria.Waits;
import com.belveria.data.UserAuth;
import com.belveria.ui.screens.MainActivity;
import com.belveria.ui.screens.MapTypesActivity;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClientFactory;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.dialogs.GLVDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in on the account screen as AccountManager gets it from the authenticator, the web view
 * played by the test against the stub SSO server. One server for the class: the SSO address is
 * read once (com.fenvelin.ssoclient.utils.C).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once for the class and stopped after the last test, so every test talks to the
        // same server.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static GLVSityAccountAuthenticatorActivity signInScreen() {
        // addAccount returns a Bundle; the intent under KEY_INTENT is used to build and set up the
        // screen.
        Intent intent = new GLVSityAccountAuthenticator(App.getApplication()).addAccount(null,
                GLVSityAccountDataManager.ACCOUNT_TYPE, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(GLVSityAccountAuthenticatorActivity.class, intent).setup().get();
    }

    /** What the web view does with the login form: posts it and tells the page it ends on. */
    private static String submit(Activity screen, String username, String password) throws Exception {
        WebView webView = screen.findViewById(R.id.webView);
        // The form goes to the last URL the web view loaded, the login page.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // setDoOutput makes the connection a POST, with the credentials as the form body.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        // HttpURLConnection follows same-protocol redirects by default, so getURL gives the page
        // the post ended on, not the one it was sent to.
        String page = post.getURL().toString();
        // The shadow web view loads nothing, so onPageFinished is called by hand to let the client
        // react to the final page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // Waits up to 200 times 10 ms for the screen to finish, running posted main-thread work on
        // each pass; after a refused login the loop just runs out and the page is returned.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return page;
    }

    /** The menu MainActivity's action bar shows. */
    private static Menu menuOf(MainActivity main) {
        // Idles first so any pending menu update is applied before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(com.belveria.R.id.action_bar)).getMenu();
    }

    @Test
    public void signsInAndKeepsTheTokenThePlatformTakes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(menuOf(main).findItem(com.belveria.R.id.menu_sign_in));
        GLVSityAccountAuthenticatorActivity screen = signInScreen();
        // These credentials are expected to be accepted by the stub SSO server.
        String page = submit(screen, "demo", "demo-walk");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String token = GLVSityAccountDataManager.instance().getAuthTokenSynchronous();
        // The final page carries, as its api_key parameter, the same token the account now holds.
        assertTrue(page.endsWith("api_key=" + token));
        GLBelveriaApiClient client = (GLBelveriaApiClient) GLBelveriaApiClientFactory.getApiClient(server.getUrl());
        client.setUserSSOToken(token);
        // The platform accepts that token, showing the stored value is the one it issued.
        assertEquals("demo", client.getMyDetails().getUser().getUsername());
        // The user details arrive asynchronously; up to 1000 passes of 10 ms wait for UserAuth to
        // be set.
        for (int i = 0; i < 1000 && UserAuth.authenticatedUser() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Demo Walker", UserAuth.authenticatedUser().getName());
        Waits.until("signed in: the menu no longer offers it", () -> menuOf(main).findItem(com.belveria.R.id.menu_sign_in) == null);
        // Once signed in, the menu no longer offers sign-in and instead offers the user's own
        // space.
        assertNotNull("signed in: the user's own space", menuOf(main).findItem(com.belveria.R.id.menu_my_space));

        MapTypesActivity maps = Robolectric.buildActivity(MapTypesActivity.class).setup().get();
        Button subscriptions = maps.findViewById(com.belveria.R.id.btnSubscriptions);
        assertEquals(View.VISIBLE, subscriptions.getVisibility());
        subscriptions.performClick();
        // Clicking subscriptions launches a URL that ends with the same token, as ssotoken.
        assertTrue(shadowOf(maps).getNextStartedActivity().getDataString().endsWith("ssotoken=" + token));
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        GLVSityAccountAuthenticatorActivity screen = signInScreen();
        String page = submit(screen, "demo", "wrong");

        // A refused login ends on a page without api_key, the screen stays open, and no account or
        // token is created.
        assertFalse(page.contains("api_key"));
        assertFalse(screen.isFinishing());
        assertFalse(GLVSityAccountDataManager.instance().hasAccount());
        assertNull(GLVSityAccountDataManager.instance().getAuthTokenSynchronous());
    }

    @Test
    public void webLinksLoadOnceAndNativeSignInIsKeptFromThePage() {
        GLVSityAccountAuthenticatorActivity screen = signInScreen();
        WebView webView = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String loaded = shadowOf(webView).getLastLoadedUrl();

        // false leaves the load to the web view itself; the unchanged last URL shows the client
        // did not load the page again.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.getUrl() + "/sso/other"));
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        // The native sign-in links return true, so the client handles them itself instead of the
        // web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, server.getUrl() + "/sso/google_login"));
        assertTrue(client.shouldOverrideUrlLoading(webView, server.getUrl() + "/sso/facebook_login"));
    }

    @Test
    public void withoutConnectionTheScreenTellsSoAndCancels() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the screen finds no connection when it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GLVSityAccountAuthenticatorActivity screen = signInScreen();
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment is found by its tag, and its getDialogTag must match the same id.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog" + GLVSityAccountAuthenticatorActivity.DIALOG_NO_INTERNET_CONNECTION);
        assertEquals(GLVSityAccountAuthenticatorActivity.DIALOG_NO_INTERNET_CONNECTION, ((GLVDialog) dialog).getDialogTag());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog finishes the screen with RESULT_CANCELED, so the account request
        // ends cancelled.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
