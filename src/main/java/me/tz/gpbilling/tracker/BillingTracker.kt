/*
 * Billing analytics helpers: each function builds a payload keyed by productId and passes it to
 * sendEvent. sendEvent posts it to DTEvent under category "gpbilling" with version "4", then pings
 * every registered tracker. queryProductStatus and acknowledge are shortcuts that report success
 * with errorCode 0.
 */
package me.tz.gpbilling.tracker

import com.dt.client.android.analytics.DTEvent
import me.tz.gpbilling.GooglePlayBillingLib

fun trackCreateOrder(productId: String) {
    sendEvent("gpbilling", "createOrder", "4", hashMapOf<String, Any>("productId" to productId))
}


/**
 * result is 8 for a created order and 4 for a failed one; a missing orderId is sent as "".
 */
fun trackCreateOrderResult(
    productId: String,
    orderId: String?,
    errorCode: Int,
    result: Int
) {
    // The map's value type is non-null Any, so a null orderId has to be replaced before it goes
    // in; result is passed through unchanged.
    sendEvent(
        "gpbilling", "createOrderResult", "4",
        hashMapOf<String, Any>(
            "productId" to productId,
            "result" to result,
            "orderId" to (orderId ?: ""),
            "errorCode" to errorCode
        )
    )
}

fun trackStartPurchase(productId: String) {
    sendEvent("gpbilling", "startPurchase", "4", hashMapOf<String, Any>("productId" to productId))
}


fun trackPurchaseSuccess(productId: String) {
    sendEvent("gpbilling", "purchaseSuccess", "4", hashMapOf<String, Any>("productId" to productId))
}

fun trackPurchaseFail(productId: String, errorCode: Int) {
    sendEvent(
        "gpbilling", "purchaseFail", "4",
        hashMapOf<String, Any>("productId" to productId, "errorCode" to errorCode)
    )
}

fun trackCancelPurchase(productId: String) {
    sendEvent(
        "gpbilling",
        "cancelPurchase",
        "4",
        hashMapOf<String, Any>("productId" to productId)
    )
}

fun queryProductStatus(productId: String) {
    // Always reports a successful query; failures must call trackProductStatus with success false
    // and their own code.
    trackProductStatus(productId, true, 0)
}

fun trackProductStatus(productId: String, success: Boolean, errorCode: Int) {
    // success maps to result 1 and failure to 0, while status is the constant 8 whatever the
    // inputs are.
    sendEvent(
        "gpbilling", "queryProductStatus", "4",
        hashMapOf<String, Any>(
            "productId" to productId,
            "result" to if (success) 1 else 0,
            "status" to 8,
            "errorCode" to errorCode
        )
    )
}


fun acknowledge(productId: String) {
    trackAcknowledge(productId, true, 0)
}


fun trackAcknowledge(productId: String, success: Boolean, errorCode: Int) {
    sendEvent(
        "gpbilling",
        "acknowledge",
        "4",
        hashMapOf<String, Any>(
            "productId" to productId,
            "result" to if (success) 1 else 0,
            "errorCode" to errorCode
        )
    )
}

private fun sendEvent(
    category: String,
    eventName: String,
    version: String,
    map: Map<String, Any>
) {
    DTEvent.event(category, eventName, version, 0, map)
    // to client tracker;
    GooglePlayBillingLib.trackers?.forEach {
        it.defaultHandle()
    }
}
