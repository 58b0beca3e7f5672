/*
 * Generic result callback: implementers must handle success, while errors are ignored by default.
 */
package me.vd.lib.browser.videoparse.urlparsor

interface Callback<T> {
        fun onSuccess(data: T?)
        fun onError(errorCode: Int, errorMsg: String?) {}
}
