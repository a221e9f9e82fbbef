package com.fenvelin.libs.abo;

import java.util.Date;
import java.util.HashMap;

/**
 * The subscription state of the user: the last result of each subscription group, as the billing
 * service reported it.
 */
public class GLVAboDataManager {

    private static GLVAboDataManager sInstance;

    private final HashMap<String, GLVAboSubscriptiongroupResult> mResults = new HashMap<>();

    public static synchronized GLVAboDataManager instance() {
        if (sInstance == null) sInstance = new GLVAboDataManager();
        return sInstance;
    }

    /** The last result of the group, null when it was never checked. */
    public synchronized GLVAboSubscriptiongroupResult getLastSubscriptiongroupResult(String groupKey) {
        return mResults.get(groupKey);
    }

    /** Keeps what the billing service answered for a purchase: paid until a date, or not paid (null). */
    public synchronized GLVAboSubscriptiongroupResult onPurchaseFinished(String groupKey, Date paidUntil) {
        GLVAboSubscriptiongroupResult result = new GLVAboSubscriptiongroupResult(
                paidUntil == null ? null : new GLVAboSubscriptiongroupResult.Activation(paidUntil), false);
        mResults.put(groupKey, result);
        return result;
    }
}
