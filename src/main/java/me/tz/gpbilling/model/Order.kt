/*
 * Data class holding one order's fields as nullable strings.
 */
package me.tz.gpbilling.model

data class Order(
    var sku: String? = null,
    var state: String? = null,
    var createTime: String? = null,
    var developerPayload: String? = null,
    var skuType: String? = null,
    var originalJson: String? = null
)
