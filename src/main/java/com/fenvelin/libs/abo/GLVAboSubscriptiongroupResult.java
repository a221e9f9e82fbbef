package com.fenvelin.libs.abo;

import java.util.Date;

/**
 * What the last check of a subscription group found: its activation (null when not paid) and
 * whether it must be checked again before it is trusted.
 */
public class GLVAboSubscriptiongroupResult {

    /** A paid period of the subscription. */
    public static class Activation {
        private final Date endDate;

        public Activation(Date endDate) {
            this.endDate = endDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }

    private final Activation activation;
    private final boolean needsNewCheck;

    public GLVAboSubscriptiongroupResult(Activation activation, boolean needsNewCheck) {
        this.activation = activation;
        this.needsNewCheck = needsNewCheck;
    }

    public Activation getActivation() {
        return activation;
    }

    public boolean isNeedsNewCheck() {
        return needsNewCheck;
    }
}
