package me.tz.gpbilling.data.response

fun BaseResponse<*>?.isSuccess(): Boolean = this?.result == BaseResponse.REQUEST_SUCCESS

/** The server marks a delivered order with status 8. */
fun DeliverSubsOrderResponse?.isDeliverSuccess(): Boolean = this?.orderStatus == 8
