/*
 * Turns the server's restore response into a callback after dismissing the shared loading dialog.
 * It reports onRestoreSuccess only when the response succeeds and lists at least one restored
 * product; every other result, including transport failures, reports onRestoreComplete.
 */
package me.tz.gpbilling.billing

import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.callback.RestoreSubsCallback
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.RestoreSubsResponse
import me.tz.gpbilling.data.response.isSuccess
import me.tz.gpbilling.utils.logInfo

class RestoreSubsResponseHandler(private val callback: RestoreSubsCallback?) : GsonResponseHandler<BaseResponse<RestoreSubsResponse>>() {
    override fun onSuccess(successData: Any?) {
        val response = successData as BaseResponse<RestoreSubsResponse>?
        logInfo("restoreSubs -> onSuccess response=$response")
        GooglePlayBillingClient.dismissLoadingDialog()
        val restoreSuccess = kotlin.run {
            // Example: a successful envelope whose success list is empty or null counts as not
            // restored.
            response?.isSuccess() == true && (response.data?.success?.size ?: 0) > 0
        }
        if (restoreSuccess) {
            callback?.onRestoreSuccess()
            return
        }

        val failedProducts = response?.data?.fail
        val failedList = failedProducts?.map { it.productId }
        val failedReason = failedProducts?.map { it.error }
        callback?.onRestoreComplete()
    }

    override fun onFailure(statusCode: Int, error_msg: String?) {
        logInfo("restoreSubs -> onFailure errorCode=$statusCode errorMsg=$error_msg")
        GooglePlayBillingClient.dismissLoadingDialog()
        callback?.onRestoreComplete()
    }
}
