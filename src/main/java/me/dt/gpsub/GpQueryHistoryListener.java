/*
 * Receives the owned purchases for a SKU type, or an error code.
 */
package me.dt.gpsub;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GpQueryHistoryListener {
    void onHistoryResult(String skuType, List<Purchase> purchasesList);

    void onHistoryError(int code);
}
