// Stand-in for Play Billing's purchase flow parameters (com.android.billingclient.api.BillingFlowParams).
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;
    private String oldSku;
    private int prorationMode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return skuDetails == null ? null : skuDetails.getSku();
    }

    public String getOldSku() {
        return oldSku;
    }

    public int getReplaceSkusProrationMode() {
        return prorationMode;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int mode) {
            params.prorationMode = mode;
            return this;
        }

        /**
         * Accepts unset SkuDetails, so getSku then gives null, unlike Play Billing, whose build
         * throws when they are missing.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
