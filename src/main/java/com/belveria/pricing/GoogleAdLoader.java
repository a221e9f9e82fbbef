/*
 * Loads AdMob ads for banner views, rewarded videos and interstitials, turning each placement key
 * into an ad unit id through the platform's ad-code map. Banner and interstitial loads share one
 * listener that counts failed loads in analytics. Rewarded and interstitial ads are held per key,
 * so a later preload for the same key replaces the earlier entry in its map.
 */
package com.belveria.pricing;

import android.content.Context;

import com.belveria.reporting.Analytics;
import com.fenvelin.libs.app.App;
import com.fenvelin.platform.PlatformSpecificUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;

/**
 * Loads the app's AdMob ads. Callers name an ad by its placement key (PlatformSpecificUtils.AD_*);
 * the ad unit id is looked up in PlatformSpecificUtils.getAdCodes(). Failed loads are reported to
 * analytics.
 */
public class GoogleAdLoader {

    /**
     * Created lazily by instance() and never reset.
     */
    private static GoogleAdLoader sInstance;

    // Preloaded ads, by placement key, kept until they are shown.
    private final HashMap<String, RewardedVideoAd> mRewardAds = new HashMap<>();
    private final HashMap<String, InterstitialAd> mInterstitialAds = new HashMap<>();

    /**
     * One listener is shared by every banner and interstitial loaded here; it overrides only the
     * failure callback.
     */
    private final AdListener mFailureListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Analytics.instance().trackAdLoadFailed();
        }
    };

    /**
     * Synchronized so that threads calling it at the same moment all get the same instance.
     */
    public static synchronized GoogleAdLoader instance() {
        if (sInstance == null) {
            sInstance = new GoogleAdLoader();
        }
        return sInstance;
    }

    private static String getAdUnitId(String placementKey) {
        return PlatformSpecificUtils.getAdCodes().get(placementKey);
    }

    /**
     * The listener is set before loadAd so that a failure of this very request is reported.
     */
    public void loadAd(AdView adView, String placementKey) {
        adView.setAdUnitId(getAdUnitId(placementKey));
        adView.setAdListener(mFailureListener);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The ad comes from the MobileAds rewarded instance for this context, and is stored under its
     * key once its load has begun.
     */
    public void preloadRewardAd(Context context, String placementKey) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(context);
        ad.loadAd(getAdUnitId(placementKey), new AdRequest.Builder().build());
        mRewardAds.put(placementKey, ad);
    }

    public void preloadInterstitialAd(String placementKey) {
        // Built on the application context rather than on a caller's context.
        InterstitialAd ad = new InterstitialAd(App.getApplication());
        ad.setAdUnitId(getAdUnitId(placementKey));
        ad.setAdListener(mFailureListener);
        ad.loadAd(new AdRequest.Builder().build());
        mInterstitialAds.put(placementKey, ad);
    }
}
