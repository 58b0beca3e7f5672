/*
 * Runnable that reruns the URL parser's page-loaded handling on the web view, but only while the
 * activity is still open and the page URL passes CheckUtil.isCanLoad.
 */
package me.vd.lib.browser.webview

import me.vd.lib.browser.util.CheckUtil

internal class RetryInjectRunnable(private val activity: WebviewActivity) : Runnable {

    override fun run() {
        if (activity.isFinishing) {
            return
        }
        if (CheckUtil.isCanLoad(activity.pageUrl)) {
            activity.urlParser.handlePageLoaded(activity.mWebView!!)
        }
    }

}
