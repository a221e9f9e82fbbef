package com.belveria.pricing;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the app's ads by their keys.
 */
public class GoogleAdLoader {

    private static GoogleAdLoader sInstance;

    public static synchronized GoogleAdLoader instance() {
        if (sInstance == null) sInstance = new GoogleAdLoader();
        return sInstance;
    }

    /**
     * @param adKey the app's key of the ad place, e.g. "ad.sitytrailv2.android.trails.list1"
     */
    public void loadAd(AdView ad, String adKey) {
        ad.setAdUnitId(adKey);
        ad.loadAd(new AdRequest.Builder().build());
    }
}
