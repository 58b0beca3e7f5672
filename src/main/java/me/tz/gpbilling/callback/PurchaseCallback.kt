/*
 * Reports each stage of a purchase for its product type; onFailure may carry retry data, null by
 * default.
 */
package me.tz.gpbilling.callback

import me.tz.gpbilling.billing.GooglePlayBillingClient.ProductType

interface PurchaseCallback {
    fun onStart(type: ProductType)
    fun onFinish(type: ProductType)
    fun onSuccess(type: ProductType, sku: String)
    fun onError(type: ProductType, code: Int, msg: String?)
    fun onFailure(type: ProductType, code: Int, msg: String?, retryData: Any? = null)
    fun onCancel(type: ProductType)
}
