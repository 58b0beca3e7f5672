/*
 * Reports the result of an ad operation: a data string on success, or a code and message on
 * failure.
 */
package me.vd.lib.browser.listener

interface AdCallback {

    fun onFailure(code: Int, msg: String)

    fun onSuccess(data: String)
}
