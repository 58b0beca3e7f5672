// Stand-in for Play Billing's product query parameters (com.android.billingclient.api.SkuDetailsParams).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private String skuType;
        private List<String> skusList;

        public Builder setType(String type) {
            skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            skusList = new ArrayList<>(skus);
            return this;
        }

        /**
         * Accepts an unset type or list, unlike Play Billing, whose build throws when either is
         * missing.
         */
        public SkuDetailsParams build() {
            SkuDetailsParams p = new SkuDetailsParams();
            p.skuType = skuType;
            p.skusList = skusList;
            return p;
        }
    }
}
