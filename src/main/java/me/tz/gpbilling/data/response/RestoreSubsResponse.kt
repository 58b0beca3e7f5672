/*
 * Payload of a restore reply: restored product ids and failed products with error text.
 */
package me.tz.gpbilling.data.response

data class RestoreSubsResponse(
    /**
     * 成功恢复的订阅商品列表
     */
    var success: MutableList<String>?,
    /**
     * 失败提交恢复的订阅商品列表
     */
    var fail: MutableList<RestoreFailedProduct>?
) {
    data class RestoreFailedProduct(
        var productId: String?,
        var error: String?
    )
}
