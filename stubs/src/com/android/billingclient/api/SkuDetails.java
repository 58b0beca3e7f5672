// Stand-in for Play Billing's product details (com.android.billingclient.api.SkuDetails), read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    /**
     * Builds product JSON from a table row with currency fixed to USD, while Play Billing takes
     * product details from the Play Store.
     */
    static SkuDetails of(String sku, String type, String title, String price, String micros, String period) {
        try {
            JSONObject o = new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("price", price).put("price_amount_micros", Long.parseLong(micros))
                    .put("price_currency_code", "USD").put("subscriptionPeriod", period);
            return new SkuDetails(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
