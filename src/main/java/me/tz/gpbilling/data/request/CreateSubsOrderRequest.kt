/*
 * Builds the parameters for a request that creates a subscription order. The order details sit in
 * the nested BD, with device and app data in ClientInfo. toMapParams turns BD into one encrypted
 * string under the key bd and adds it to the base request's map.
 */
package me.tz.gpbilling.data.request

import me.tz.gpbilling.utils.encrypt.encryptToString

/**
 * @ClassName CreateSubsOrderRequest
 * @Description 创建订单服务请求参数
 */
data class CreateSubsOrderRequest(

    var bd: BD?

) : BaseRequest() {

    override fun toMapParams(): MutableMap<String,Any?>{
        // put replaces any bd entry that the base map already holds, so this value is the one
        // sent.
        return super.toMapParams().apply {
            put("bd", bd.encryptToString())
        }
    }

    /**
     * @desc 创建订单请求bd参数
     */
    data class BD(
        var deviceId: String?,//设备Id
        var userId: String?,//用户Id
        var appType: Int?,//应用类型
        var productId: String?,//购买商品Id
        var clientInfo: ClientInfo?,//客户端信息
        var ext: String?//辅助信息
    ) {

        /**
         * Each field starts at null or 0, so an empty instance can be created and then filled one
         * property at a time.
         */
        class ClientInfo{
            var adId: String? = null
            var appVersion: String? = null
            var connectedVPN = 0
            var deviceModel: String? = null
            var deviceName: String? = null
            var deviceType = 0
            var geoCCs: String? = null
            var language: String? = null
            var lat: String? = null
            var lng: String? = null
            var osVersion: String? = null
            var rooted = 0
            var simCC : String? = null
            var simulator = 0
            var timezone: String? = null
            var tzOffset : String? = null
        }
    }
}
