/*
 * Answers AccountManager for the SSO account type. Adding an account, updating credentials, or
 * asking for a token type the account has no cached token for each return an intent bundle, so
 * AccountManager opens GLVSityAccountAuthenticatorActivity with the caller's response attached. A
 * cached token is returned at once. Every feature query is answered false, and editing properties
 * is unsupported.
 */
package com.fenvelin.libs.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The SSO account type's authenticator (bound by AccountManager through
 * GLVSityAccountAuthenticatorService): adding an account, or asking a token the account no longer
 * holds, goes through the sign-in screen GLVSityAccountAuthenticatorActivity.
 */
public class GLVSityAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used both to reach AccountManager and as the package context of the sign-in intent.
     */
    private final Context mContext;

    public GLVSityAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // A new account: no account name is passed and the adding flag is true.
        return signInIntent(response, accountType, authTokenType, null, true);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // peekAuthToken reads only the token cached on the device and makes no network call, so a
        // null or empty value sends the user to the sign-in screen.
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            return signInIntent(response, account.type, authTokenType, account.name, false);
        }
        // A cached token is answered directly, with the account's name and type beside
        // KEY_AUTHTOKEN as AccountManager expects.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    /**
     * Returns a bundle holding only KEY_INTENT, which AccountManager starts instead of taking a
     * result. The response put in as an extra lets the started screen answer the original caller
     * later. accountName is null when adding.
     */
    private Bundle signInIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                String accountName, boolean adding) {
        Intent intent = new Intent(mContext, GLVSityAccountAuthenticatorActivity.class);
        intent.putExtra(GLVSityAccountAuthenticatorActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(GLVSityAccountAuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(GLVSityAccountAuthenticatorActivity.ARG_ACCOUNT_NAME, accountName);
        intent.putExtra(GLVSityAccountAuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, adding);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Takes the same path to the sign-in screen as a missing token, for the existing account.
        return signInIntent(response, account.type, authTokenType, account.name, false);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Always false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
