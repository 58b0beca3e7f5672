/*
 * Receives purchase-flow results: the product id with the purchases, or a message then a code.
 */
package me.dt.gpsub;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GpPurchaseListener {
    void onPurchasesUpdated(String productId, List<Purchase> purchases);

    void onPurchaseError(String msg, int code);
}
