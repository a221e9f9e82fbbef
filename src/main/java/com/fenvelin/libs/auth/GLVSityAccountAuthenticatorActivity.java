/*
 * Signs the user in through a WebView showing an SSO login page and returns an account to the
 * AccountManager. When a page on the SSO host finishes loading with non-empty username and api_key
 * URL parameters, registerAccount builds a result Intent on a background task, and finishLogin
 * adds or updates the device account and finishes. Google and Facebook links on the page are
 * intercepted and run native sign-in; the resulting id and token are sent back to the SSO page as
 * URL parameters, which leads into the same onPageFinished path. Cookies are cleared on creation
 * and destruction, and the connectivity dialogs cancel the activity when clicked or dismissed.
 */
package com.fenvelin.libs.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvelin.libs.connectivity.FenvelinConnectivityManager;
import com.fenvelin.libs.util.ArrayUtils;
import com.fenvelin.libs.util.UrlUtils;
import com.fenvelin.libs.util.android.DialogUtils;
import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.GLVDialog;
import com.fenvelin.ssoclient.utils.C;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The Authenticator activity.
 *
 * Called by the Authenticator and in charge of identifying the user.
 *
 * It sends back to the Authenticator the result.
 */
public class GLVSityAccountAuthenticatorActivity extends GLVAccountAuthenticatorFragmentActivity implements ActivitySimpleDialogListener {

    /**
     * Intent extra keys read from the launching intent by getIntent.
     */
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    /**
     * Extra that marks a failed registration in the result Intent; onPostExecute checks it.
     */
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    /**
     * Dialog tags matched in onDialogButtonClick and onDialogDismiss.
     */
    public static final int DIALOG_NO_INTERNET_CONNECTION = 10000;
    public static final int DIALOG_AUTH_SERVER_UNAVAILABLE = 10001;

    private final int REQ_SIGNUP = 1;

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Base URL used for the first page load, for matching the Google and Facebook links, and as
     * the reference host and scheme in isSsoUrl.
     */
    private static final String FINAL_SSO_URL = C.sso_login_host;
    private AccountManager mAccountManager;
    private String mAuthTokenType;
    private CookieManager mCookieManager;
    private WebView webview;
    private GLVSityAccountAuthenticatorActivity mContext;
    private CallbackManager mFacebookCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code matched in onActivityResult to pick out the Google Sign-In result.
     */
    private static final int REQUEST_SIGN_IN_GOOGLE = 59465;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView so the layout inflates with this
        // theme.
        this.setTheme(R.style.SITYTheme);
        mContext = this;
        setContentView(R.layout.activity_sity_authenticator);
        mAccountManager = AccountManager.get(getBaseContext());

        String accountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);
        mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
        // Falls back to a default token type, which finishLogin later passes to setAuthToken.
        if (mAuthTokenType == null)
            mAuthTokenType = "sity_account_default";

        // createInstance runs before CookieManager is used, and all cookies are dropped so the SSO
        // page does not see a session from an earlier login.
        CookieSyncManager.createInstance(this);
        mCookieManager = CookieManager.getInstance();
        mCookieManager.removeAllCookie();
        mCookieManager.setAcceptCookie(true);

        webview = findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each SSO page load come from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setBuiltInZoomControls(false);

        // Only delegates alerts to the default WebChromeClient behaviour.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The host and scheme check means credentials are read only from URLs of the SSO
                // server.
                if (url != null && isSsoUrl(url)) {
                    try {
                        HashMap<String, String> params = UrlUtils.getUrlParameters(url);
                        String authAccount = params.get("username");
                        String apiKey = params.get("api_key");
                        // Both values must be present and non-empty; otherwise the page just stays
                        // open.
                        if (authAccount != null && !authAccount.equals("") &&
                                apiKey != null && !apiKey.equals("")) {

                            // Remove any # from the key
                            apiKey = apiKey.replaceAll("#","");

                            // Removing the client first means later page loads cannot trigger a
                            // second registration.
                            webview.setWebViewClient(null);
                            registerAccount(authAccount, apiKey);
                        }
                    } catch (Exception e) {
                        // A failure while parsing the URL is only printed, and no account is
                        // registered.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An exact match of base URL plus suffix starts native sign-in; returning true
                // stops the WebView from loading that URL.
                if(url.equals(FINAL_SSO_URL + "google_login")) {
                    GLVSityAccountAuthenticatorActivity.this.loginByGoogle();
                    return true;
                } else if (url.equals(FINAL_SSO_URL + "facebook_login")){
                    GLVSityAccountAuthenticatorActivity.this.loginByFacebook();
                    return true;
                }
                // All other URLs load in the WebView as usual.
                return false;
            }
        });

        final String postUrl = FINAL_SSO_URL + "?mobile=true&requested=mobile&notoken=true";

        try {
            // Without a connection no page is loaded and the no-connection dialog is shown
            // instead.
            if(FenvelinConnectivityManager.getInstance().isConnectionEnabled()){
                webview.loadUrl(postUrl);
            } else {
                DialogUtils.displaySimpleDialog(
                        this
                        , DIALOG_NO_INTERNET_CONNECTION
                        , getString(R.string.title_no_internet_connection)
                        , getString(R.string.msg_no_internet_connection)
                        , new String[]{getString(android.R.string.ok)}
                );
            }
        } catch (Exception e) {
            // Any exception from the connectivity check or loadUrl shows the server-unavailable
            // dialog.
            DialogUtils.displaySimpleDialog(
                    this
                    , DIALOG_AUTH_SERVER_UNAVAILABLE
                    , getString(R.string.title_auth_server_unavailable)
                    , getString(R.string.msg_auth_server_unavailable)
                    , new String[]{getString(android.R.string.ok)}
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies are cleared again so the SSO session does not outlive the activity.
        mCookieManager.removeAllCookie();
    }

    /**
     * Tells whether the given URL belongs to the SSO server (same scheme and host).
     * @param url
     */
    private static boolean isSsoUrl(String url) {
        // Compares only scheme and host, both case-insensitively; path, query and port are
        // ignored, and a URL with no host or scheme gives false.
        Uri uri = Uri.parse(url);
        Uri sso = Uri.parse(FINAL_SSO_URL);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(sso.getHost())
                && scheme.equalsIgnoreCase(sso.getScheme());
    }

    // ************* FACEBOOK ****************
    /**
     * Invokes Facebook login
     */
    private void loginByFacebook() {
        // The SDK is initialized before the callback manager is created, and the manager is kept
        // so onActivityResult can forward results to it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginByFacebookResult(loginResult);
            }

            // Cancel and error do nothing, which leaves the login page as it is.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        // Requests the email and public_profile read permissions; the result arrives through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, ArrayUtils.buildArrayList(new String[]{"email", "public_profile"}));
    }

    /**
     * Callback of the Facebook login attempt
     * @param result
     */
    private void handleLoginByFacebookResult(LoginResult result) {
        AccessToken token = result.getAccessToken();
        // Hands the user id and token to the SSO page, then logs out of the SDK session, so the
        // next attempt starts fresh.
        setupLoginFormThenRequest("facebook", token.getUserId(), token.getToken());
        LoginManager.getInstance().logOut();
    }

    // ************* GOOGLE ****************
    /**
     * Invokes Google Sign-In
     */
    private void loginByGoogle() {
        // Asks for an ID token for the given web client id, plus the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to onActivityResult under REQUEST_SIGN_IN_GOOGLE.
        startActivityForResult(signInIntent, REQUEST_SIGN_IN_GOOGLE);
    }

    /**
     * Processes the Google Sign-In result
     * @param completedTask
     */
    private void handleLoginByGoogleResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed; that case is only
            // logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Here we can get all the information needed to register the user in our SSO
            setupLoginFormThenRequest("google", account.getId(), account.getIdToken());
            // Sign out
            if (mGoogleSignInClient != null) {
                // Signs out of Google after handing over the token so the account chooser shows
                // again next time.
                mGoogleSignInClient.signOut();
            }
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * After getting an external account (Facebook / Google ...), setup a login form on the web with the user values if doesn't exists and perform the login request.
     * @param type
     * @param id
     * @param token
     */
    private void setupLoginFormThenRequest(String type, String id, String token) {
        // id and token are URL-encoded with the one-argument URLEncoder.encode, e.g. '+' becomes
        // %2B, while type is appended as given; the load then ends in onPageFinished as with a web
        // login.
        String postUrl = FINAL_SSO_URL + "?mobile=true&requested=mobile&notoken=true&ext_mobile_back=true&ext_mobile_type="+type+"&ext_mobile_userid="+ URLEncoder.encode(id)+"&ext_mobile_token="+URLEncoder.encode(token);
        webview.loadUrl(postUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google
        if (requestCode == REQUEST_SIGN_IN_GOOGLE) {
            // The Facebook manager below gets every result, once loginByFacebook has created it.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleLoginByGoogleResult(task);
        }
        // Facebook
        if(mFacebookCallbackManager != null) mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // ********** FINAL RESULT ******************
    /**
     * Starts a thread to finish the registration of the account.
     * @param authAccount
     * @param apiKey
     */
    public void registerAccount(final String authAccount, final String apiKey) {
        // The account type comes from the launching intent and is copied into the result.
        final String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
        (new AsyncTask<String, Void, Intent>() {

            @Override
            protected Intent doInBackground(String... params) {
                // Only fills a Bundle off the UI thread; any exception is stored under
                // KEY_ERROR_MESSAGE instead of being thrown.
                Log.d("authflow", TAG + "> Started authenticating");
                Bundle data = new Bundle();
                try {
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                    data.putString("API_KEY", apiKey);
                    data.putString(AccountManager.KEY_AUTHTOKEN, apiKey);
                } catch (Exception e) {
                    data.putString(KEY_ERROR_MESSAGE, e.getMessage());
                }
                final Intent res = new Intent();
                res.putExtras(data);
                return res;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // On error a toast is shown and the activity stays open; otherwise finishLogin
                // runs on the UI thread.
                if (intent.hasExtra(KEY_ERROR_MESSAGE)) {
                    Toast.makeText(getBaseContext(), intent.getStringExtra(KEY_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                } else {
                    finishLogin(intent);
                }
            }
        }).execute();
    }

    private void finishLogin(Intent intent) {
        Log.d("authflow", TAG + "> finishLogin");
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountPassword = intent.getStringExtra("API_KEY");
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        // A new account is created with the API key as password and also as the token under
        // mAuthTokenType; an existing account only gets its password updated.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            Log.d("authflow", TAG + "> finishLogin > addAccountExplicitly");
            // Same value as API_KEY, since registerAccount puts apiKey under both keys.
            String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            // Creating the account on the device and setting the auth token we got
            mAccountManager.addAccountExplicitly(account, accountPassword, null);
            mAccountManager.setAuthToken(account, mAuthTokenType, authtoken);
        } else {
            Log.d("authflow", TAG + "> finishLogin > setPassword");
            mAccountManager.setPassword(account, accountPassword);
        }
        // The same extras go to setAccountAuthenticatorResult and to setResult before the activity
        // closes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDialogButtonClick(GLVDialog dialog, int buttonNumber) {
        // Both connectivity dialogs cancel and close the activity; other tags are ignored.
        switch (dialog.getDialogTag()) {
            case DIALOG_NO_INTERNET_CONNECTION: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case DIALOG_AUTH_SERVER_UNAVAILABLE: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
    }

    @Override
    public void onDialogDismiss(GLVDialog dialog) {
        // Dismissing a dialog also cancels, so the activity cannot stay open with no page loaded.
        switch (dialog.getDialogTag()) {
            case DIALOG_NO_INTERNET_CONNECTION: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case DIALOG_AUTH_SERVER_UNAVAILABLE: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
    }
}
