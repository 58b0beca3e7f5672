/*
 * Payload of a deliver-order reply, holding a single integer field.
 */
package me.tz.gpbilling.data.response

data class DeliverSubsOrderResponse(
    /**
     * 订单状态。
     */
    var orderStatus: Int
)
