// Stand-in for Play Billing's acknowledge parameters (com.android.billingclient.api.AcknowledgePurchaseParams).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        public Builder setDeveloperPayload(String payload) {
            params.developerPayload = payload;
            return this;
        }

        /**
         * Hands back the builder's single object and accepts a missing purchase token, unlike Play
         * Billing, whose build throws for it.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
