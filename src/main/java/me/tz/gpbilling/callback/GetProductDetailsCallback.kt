/*
 * Receives the product details of one product type in a map keyed by String, or null.
 */
package me.tz.gpbilling.callback

import com.android.billingclient.api.SkuDetails
import me.tz.gpbilling.billing.GooglePlayBillingClient.ProductType

interface GetProductDetailsCallback {
    fun onProductDetails(type: ProductType, details: Map<String, SkuDetails>?)
}
