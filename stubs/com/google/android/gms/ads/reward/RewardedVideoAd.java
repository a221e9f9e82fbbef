/*
 * Stand-in for the rewarded video ad of the Google Mobile Ads SDK (see MobileAds): a load ends
 * without an ad.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public void loadAd(String adUnitId, AdRequest request) {
    }
}
