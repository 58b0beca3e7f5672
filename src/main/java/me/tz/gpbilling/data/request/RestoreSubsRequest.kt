/*
 * Builds the parameters for restoring a subscription. BD carries the device, user, app type, bid,
 * product and receipt, and toMapParams adds BD to the base map as one encrypted string under bd.
 */
package me.tz.gpbilling.data.request

import me.tz.gpbilling.utils.encrypt.encryptToString

/**
 * @ClassName RestoreSubsRequest
 */
data class RestoreSubsRequest(

    var bd: BD?

) : BaseRequest() {

    override fun toMapParams(): MutableMap<String, Any?> {
        return super.toMapParams().apply {
            put("bd", bd.encryptToString())
        }
    }

    /**
     * @desc 恢复订阅接口请求bd参数
     */
    data class BD(
        var deviceId: String?,//设备Id
        var userId: String?,//用户Id
        var appType: Int?,//应用类型
        var bid: String?,
        var productId: String?,//商品Id
        var receipt: String?
    )

}
