/*
 * Receives purchases, or null, and whether they are subscriptions.
 */
package me.tz.gpbilling.callback

import com.android.billingclient.api.Purchase

interface QueryPurchaseCallBack {
    fun onQueryResult(isSubs: Boolean, purchases: List<Purchase>?)
}
