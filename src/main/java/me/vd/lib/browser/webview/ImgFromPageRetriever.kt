/*
 * Runnable that asks the page's JavaScript function getCustomVideoCover for a cover image URL and
 * stores it on the activity as imgUrl.
 */
package me.vd.lib.browser.webview

import android.os.Build
import android.webkit.ValueCallback
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.StringUtils

internal class ImgFromPageRetriever(private val activity: WebviewActivity) : Runnable {
    override fun run() {
        // evaluateJavascript needs KitKat or later; on older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (activity.mWebView != null) {
                activity.mWebView?.evaluateJavascript(
                    "javascript:getCustomVideoCover()",
                    ValueCallback<String> { value ->
                        var url = value?.replace("\"", "")
                        GLog.d("retrieveImgFromPage url = " + url);
                        // A value that fails the web URL check leaves the previous imgUrl
                        // unchanged.
                        if (StringUtils.isWebUrl(url)) {
                            activity.imgUrl = url
                        }
                    })
            }
        }
    }
}
