/*
 * Request base whose toMapParams gives a new, empty mutable map unless a subclass overrides it.
 */
package me.tz.gpbilling.data.request

open class BaseRequest {
    open fun toMapParams(): MutableMap<String, Any?> = mutableMapOf()
}
