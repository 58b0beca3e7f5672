/*
 * Payload of a create-order reply, holding one nullable developer payload string.
 */
package me.tz.gpbilling.data.response

data class CreateSubsOrderResponse(
    var developerPayload: String?
)
