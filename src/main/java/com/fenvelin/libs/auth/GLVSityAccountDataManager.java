package com.fenvelin.libs.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.fenvelin.libs.app.App;

/**
 * The user's SSO account, kept by the Android AccountManager (the authenticator screen adds it
 * with its token).
 */
public class GLVSityAccountDataManager {

    public static final String ACCOUNT_TYPE = "com.fenvelin.sity";
    public static final String AUTH_TOKEN_TYPE = "sity_account_default";

    private static GLVSityAccountDataManager sInstance;

    public static synchronized GLVSityAccountDataManager instance() {
        if (sInstance == null) sInstance = new GLVSityAccountDataManager();
        return sInstance;
    }

    private AccountManager accountManager() {
        return AccountManager.get(App.getApplication());
    }

    /** The SSO account, null when the user has none. */
    public Account getAccount() {
        Account[] accounts = accountManager().getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    /** The token the account holds, at once (no server round trip); null without account. */
    public String getAuthTokenSynchronous() {
        Account account = getAccount();
        return account == null ? null : accountManager().peekAuthToken(account, AUTH_TOKEN_TYPE);
    }
}
