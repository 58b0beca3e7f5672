/*
 * Pull-to-refresh handler that delegates to the activity's webViewHelper, which must be set before
 * the first swipe.
 */
package me.vd.lib.browser.webview

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class WebViewRefreshListener(private val activity: WebviewActivity) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.webViewHelper!!.onRefresh()
    }
}
