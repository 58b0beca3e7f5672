/*
 * Builds the server's create, deliver and restore subscription requests. Each method puts the
 * current deviceId, userId and appType from GooglePlayBillingLib together with its arguments into
 * a request body and sends it with the caller's handler. Settings are read at call time, so a
 * change takes effect on the next request; before init they are the empty defaults.
 */
package me.tz.gpbilling.billing

import android.app.Activity
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.data.CreateOrderParams
import me.tz.gpbilling.data.request.CreateSubsOrderRequest
import me.tz.gpbilling.data.request.DeliverSubsOrderRequest
import me.tz.gpbilling.data.request.RestoreSubsRequest
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.CreateSubsOrderResponse
import me.tz.gpbilling.data.response.DeliverSubsOrderResponse
import me.tz.gpbilling.data.response.RestoreSubsResponse
import me.tz.gpbilling.http.ApiManager

/** Builds the billing server's create, deliver and restore requests from the library settings. */
object BillingRequest {
    private val lib = GooglePlayBillingLib

    fun createSubsOrder(
        activity: Activity,
        productId: String,
        params: CreateOrderParams,
        handler: GsonResponseHandler<BaseResponse<CreateSubsOrderResponse>>
    ) {
        // The order body takes the caller's product id, client info and ext along with the stored
        // ids.
        val bd = CreateSubsOrderRequest.BD(lib.deviceId, lib.userId, lib.appType, productId, params.clientInfo, params.ext)
        ApiManager.getApiService().createSubsOrder(CreateSubsOrderRequest(bd), handler)
    }

    fun deliverSubsOrder(
        purchaseToken: String,
        developerPayload: String,
        handler: GsonResponseHandler<BaseResponse<DeliverSubsOrderResponse>>
    ) {
        // Sends the purchase token and payload; a set deliverApiService takes the place of the
        // default service for this call alone.
        val bd = DeliverSubsOrderRequest.BD(lib.deviceId, lib.userId, lib.appType, developerPayload, purchaseToken)
        (lib.deliverApiService ?: ApiManager.getApiService()).deliverSubsOrder(DeliverSubsOrderRequest(bd), handler)
    }

    fun restoreSubs(productId: String?, receipt: String?, handler: GsonResponseHandler<BaseResponse<RestoreSubsResponse>>) {
        // Restore is the only request here that also sends appId; the product id and receipt may
        // be null.
        val bd = RestoreSubsRequest.BD(lib.deviceId, lib.userId, lib.appType, lib.appId, productId, receipt)
        ApiManager.getApiService().restoreSubs(RestoreSubsRequest(bd), handler)
    }
}
