/*
 * Stand-in for the in-app billing service (Google Play billing), which can't be had here (see
 * README): nothing is ever paid. Every purchase ends unpaid.
 */
package com.fenvelin.libs.abo.billing;

import android.app.Activity;

import java.util.Date;

public class BillingManager {

    public interface OnPurchaseFinishedListener {
        /** paidUntil: end of the paid period, null when the purchase was not paid. */
        void onPurchaseFinished(String product, Date paidUntil);
    }

    private static BillingManager sInstance;
    private static String sPublicKey;

    public static synchronized BillingManager instance() {
        if (sInstance == null) sInstance = new BillingManager();
        return sInstance;
    }

    /** The app's key the service signs its answers with. */
    public static void setBase64EncodedPublicKey(String key) {
        sPublicKey = key;
    }

    /** Buys a product: answers unpaid. */
    public void purchase(Activity activity, String product, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(product, null);
    }
}
