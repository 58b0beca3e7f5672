/*
 * Receives SKU details for the queried type, or the failing response code.
 */
package me.dt.gpsub;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface GpQueryListener {
    void onQueryResult(String skuType, List<SkuDetails> skuDetailsList);

    void onQueryError(int code);
}
