package me.tz.gpbilling.data

import me.tz.gpbilling.data.request.CreateSubsOrderRequest

/** What the caller adds to a new order: client info and an extra string. */
data class CreateOrderParams(
    var clientInfo: CreateSubsOrderRequest.BD.ClientInfo? = null,
    var ext: String? = null
)
