/*
 * Declares the three subscription calls: create an order, deliver it and restore subscriptions.
 * Each call takes a request object and a Gson handler typed to the BaseResponse envelope around
 * that call's own payload. The methods return nothing, so any result reaches the caller only
 * through the handler.
 */
package me.tz.gpbilling.http

import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.data.request.CreateSubsOrderRequest
import me.tz.gpbilling.data.request.DeliverSubsOrderRequest
import me.tz.gpbilling.data.request.RestoreSubsRequest
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.CreateSubsOrderResponse
import me.tz.gpbilling.data.response.DeliverSubsOrderResponse
import me.tz.gpbilling.data.response.RestoreSubsResponse

interface ApiService {

    fun createSubsOrder(
        request: CreateSubsOrderRequest,
        handler: GsonResponseHandler<BaseResponse<CreateSubsOrderResponse>>
    )

    fun deliverSubsOrder(
        request: DeliverSubsOrderRequest,
        handler: GsonResponseHandler<BaseResponse<DeliverSubsOrderResponse>>
    )

    fun restoreSubs(
        request: RestoreSubsRequest,
        handler: GsonResponseHandler<BaseResponse<RestoreSubsResponse>>
    )
}
