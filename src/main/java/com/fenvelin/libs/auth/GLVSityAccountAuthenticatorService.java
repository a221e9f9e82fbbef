package com.fenvelin.libs.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the SSO account authenticator to AccountManager (declared in the manifest with
 * res/xml/sity_authenticator.xml).
 */
public class GLVSityAccountAuthenticatorService extends Service {

    private GLVSityAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new GLVSityAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
