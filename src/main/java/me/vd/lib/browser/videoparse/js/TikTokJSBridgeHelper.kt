/*
 * Lets a WebView page script report TikTok video URLs under the JavaScript name "TikTokWsBrige".
 * Each URL becomes a VideoTagInfo, tagged with the current TikTokVideoParser and passed to the
 * callback. The companion object holds one shared JSInterface. inject swaps it only when none
 * exists or the WebView differs, then rebinds the parser and callback. removeInject clears both so
 * later reports are dropped. The page can also run `javascript:` URLs in the same WebView.
 */
package me.vd.lib.browser.videoparse.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import me.vd.lib.browser.videoparse.TikTokVideoParser
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.videoparse.urlparsor.VideoTagInfo
import me.vd.lib.log.glog.GLog

class TikTokJSBridgeHelper(
    val tikTokVideoParser: TikTokVideoParser, val callback: Callback<VideoTagInfo>
) {


    companion object{
        @Volatile
        var hasAdded = false
        var jsInterface: JSInterface? = null
    }

    fun inject(webView: WebView) {
        // When hasAdded is false, jsInterface is not dereferenced, which keeps the first call from
        // failing on null.
        if(!hasAdded || jsInterface!!.webView != webView){
            hasAdded = true
            jsInterface = JSInterface(webView)
            webView.addJavascriptInterface(jsInterface, "TikTokWsBrige")
        }

        jsInterface!!.tikTokVideoParser = tikTokVideoParser
        jsInterface!!.callback = callback
    }

    fun removeInject(webView: WebView) {

        // Clears the shared interface whichever WebView is passed.
        if(hasAdded){
            jsInterface!!.tikTokVideoParser = null
            jsInterface!!.callback = null
        }
    }


    class JSInterface (val webView: WebView){

        var tikTokVideoParser: TikTokVideoParser? = null
        var callback: Callback<VideoTagInfo>? = null

        /**
         * 下载视频资源
         *
         * @param url 视频地址
         */
        @JavascriptInterface
        fun downloadVideo(url: String) {
            GLog.d("downloadVideo $url")

            val videoTagInfo = VideoTagInfo()
            // The URL is passed on unchanged, blob URLs included, unlike the common bridge.
            videoTagInfo.videoUrl=url
            videoTagInfo.tagHandler=tikTokVideoParser
            // Has no effect while the callback is cleared.
            callback?.onSuccess(videoTagInfo)
        }


        /**
         * Called from the page script; scroll updates are ignored here.
         */
        @JavascriptInterface
        fun updateScrollState(str: String?, eventType: String?) {
        }


        @JavascriptInterface
        fun loadUrl(jsCode: String) {
            // The case-insensitive prefix check limits this bridge to script URLs. Any other
            // string is only logged.
            if (!jsCode.startsWith("javascript:", ignoreCase = true)) {
                GLog.d("loadUrl ignored, not a script")
                return
            }
            webView.loadUrl(jsCode)
        }
    }

}
