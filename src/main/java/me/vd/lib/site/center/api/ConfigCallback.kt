/*
 * Result of a request: a typed value, or an error code and message.
 */
package me.vd.lib.site.center.api

interface ConfigCallback<T> {
    fun onSuccess(data: T)

    fun onError(code: Int, msg: String)
}
