/*
 * Generic reply envelope filled by Gson: a result code read from "Result" or "result", an error
 * code, reason text and typed payload.
 */
package me.tz.gpbilling.data.response

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName(value = "Result", alternate = ["result"])
    var result: Int = 0,
    @SerializedName("ErrCode")
    val errCode: Int = 0,
    @SerializedName("Reason")
    val reason: String? = "",
    val data: T? = null
) {

    companion object {
        const val REQUEST_SUCCESS = 1
    }
}
