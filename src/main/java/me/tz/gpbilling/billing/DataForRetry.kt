/*
 * Mutable holders for data kept so a step can run again later: one holds a purchase, its payload
 * and an auto-retry flag, the other a sku, payload and purchase JSON.
 */
package me.tz.gpbilling.billing

import com.android.billingclient.api.Purchase

class DataForRetryAcknowledge {
    var purchase: Purchase? = null
    var developPayload: String? = null
    var isAutoRetryOrder = false
}

class DataForRetryDeliver {
    var sku: String? = null
    var developPayload: String? = null
    var originalJson: String? = null
}
