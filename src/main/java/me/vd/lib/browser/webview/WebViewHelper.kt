/*
 * Forwards toolbar reload, back and forward to a WebView that may be null; every call does nothing
 * when it is null.
 */
package me.vd.lib.browser.webview

import android.webkit.WebView

/** The toolbar's navigation on the shared WebView. */
class WebViewHelper(private val webView: WebView?) {

    fun onRefresh() {
        webView?.reload()
    }

    fun onBack() {
        if (webView?.canGoBack() == true) webView.goBack()
    }

    fun onGoForward() {
        if (webView?.canGoForward() == true) webView.goForward()
    }
}
