/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which can't be had here (not served
 * for the support library 28). Only the members the app calls. No ad network is reached: every ad
 * request ends without an ad (no fill).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
