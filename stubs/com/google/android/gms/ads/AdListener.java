/*
 * Stand-in for the ad events of the Google Mobile Ads SDK (see MobileAds).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
