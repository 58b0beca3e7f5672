/*
 * Builds the parameters for delivering a subscription order. BD carries the device, user, app
 * type, developer payload and receipt, and toMapParams adds BD to the base map as one encrypted
 * string under bd.
 */
package me.tz.gpbilling.data.request

import me.tz.gpbilling.utils.encrypt.encryptToString

/**
 * @ClassName DeliverSubsOrderRequest
 * @Description 发货接口请求参数
 */
data class DeliverSubsOrderRequest(

    var bd: BD?

) : BaseRequest() {

    override fun toMapParams(): MutableMap<String, Any?> {
        return super.toMapParams().apply {
            put("bd", bd.encryptToString())
        }
    }

    /**
     * @desc 订单发货接口请求bd参数
     */
    data class BD(
        var deviceId: String?,//设备Id
        var userId: String?,//用户Id
        var appType: Int?,//应用类型
        var developerPayload: String?,
        var receipt: String?
    )

}
