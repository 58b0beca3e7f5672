/*
 * Carries a mutable, nullable search text string, compared by value as a data class.
 */
package me.vd.lib.browser.webview

data class UrlChangeEvent (
    var searchText:String?,
)
