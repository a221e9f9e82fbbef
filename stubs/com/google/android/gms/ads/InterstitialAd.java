/*
 * Stand-in for the full-screen ad of the Google Mobile Ads SDK (see MobileAds): a load ends
 * without an ad (no fill), told to the listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdView.NoFill.tell(mListener);
    }
}
