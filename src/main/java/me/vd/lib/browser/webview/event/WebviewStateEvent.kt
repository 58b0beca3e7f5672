/*
 * Immutable event holding one Boolean, isExists, with data-class value equality.
 */
package me.vd.lib.browser.webview.event

data class WebviewStateEvent(val isExists: Boolean)
