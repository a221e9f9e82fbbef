/*
 * Stand-in for the Google Fit API of Google Play services (play-services-fitness), which can't be
 * had here (not served for the support library 28). Only the members the app calls. No fitness
 * service is reached: recordings always subscribe, and sessions are kept in this process
 * (started, stopped, read back) as plain state.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

    private Fitness() {
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient();
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient();
    }
}
