/*
 * Sends each subscription call as a JSON POST through OkHttpManager. Every public method turns its
 * request into a parameter map and passes it, with a fixed path, to one shared post helper. The
 * helper encodes the map with Gson and joins the path onto a host. The host is read from
 * MMKVManager under KEY_PAY_HOST, with GooglePlayBillingLib's gateway URL passed as the default
 * argument. The reply is handed to the caller's handler.
 */
package me.tz.gpbilling.http

import com.google.gson.GsonBuilder
import me.dt.libbase.mmkv.MMKVManager
import me.dt.libok.OkHttpManager
import me.dt.libok.response.callback.IResponseCallBackHandler
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.data.request.CreateSubsOrderRequest
import me.tz.gpbilling.data.request.DeliverSubsOrderRequest
import me.tz.gpbilling.data.request.RestoreSubsRequest
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.CreateSubsOrderResponse
import me.tz.gpbilling.data.response.DeliverSubsOrderResponse
import me.tz.gpbilling.data.response.RestoreSubsResponse

class ApiServiceImpl : ApiService {

    companion object {
        /**
         * Each path begins with a slash, and post strips trailing slashes from the host before
         * joining.
         */
        private const val CREATE_SUB_ORDER = "/dtpay/subscription/v2/create"
        private const val DELIVER_ORDER = "/dtpay/subscription/v2/deliver"
        private const val RESTORE_SUBS = "/dtpay/subscription/v2/restore"
    }

    override fun createSubsOrder(
        request: CreateSubsOrderRequest,
        handler: GsonResponseHandler<BaseResponse<CreateSubsOrderResponse>>
    ) {
        post(CREATE_SUB_ORDER, request.toMapParams(), handler)
    }

    override fun deliverSubsOrder(
        request: DeliverSubsOrderRequest,
        handler: GsonResponseHandler<BaseResponse<DeliverSubsOrderResponse>>
    ) {
        post(DELIVER_ORDER, request.toMapParams(), handler)
    }

    override fun restoreSubs(
        request: RestoreSubsRequest,
        handler: GsonResponseHandler<BaseResponse<RestoreSubsResponse>>
    ) {
        post(RESTORE_SUBS, request.toMapParams(), handler)
    }

    // Serializes the params to JSON and posts them to the gateway path
    private fun <T> post(url: String, params: MutableMap<String, Any?>, handler: GsonResponseHandler<T>) {
        // With HTML escaping off, characters such as <, >, & and = stay literal in the JSON body.
        val body = GsonBuilder().disableHtmlEscaping().create().toJson(params)
        OkHttpManager.getInstance()
        OkHttpManager.post(MMKVManager.getInstance().getString(null, "KEY_PAY_HOST", GooglePlayBillingLib.getGatewayUrl()).trimEnd('/') + url)
            .jsonParams(body)
            .enqueue(handler as IResponseCallBackHandler)
    }
}
