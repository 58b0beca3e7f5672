/*
 * Lets a WebView page script report a Facebook video id, owner name and cover image under the
 * JavaScript name "WsBrige". Each report becomes a VideoTagInfo, tagged with the current
 * FacebookVideoParser and passed to the callback. The JSInterface is shared through the companion
 * object. inject replaces it only when none exists or the WebView differs, and always rebinds the
 * parser and callback. removeInject clears them so reports are dropped. The page can also make the
 * same WebView run `javascript:` URLs.
 */
package me.vd.lib.browser.videoparse.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import me.vd.lib.browser.videoparse.FacebookVideoParser
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.videoparse.urlparsor.VideoTagInfo
import me.vd.lib.log.glog.GLog

class FaceBookJSBridgeHelper(
    val facebookVideoParser: FacebookVideoParser, val callback: Callback<VideoTagInfo>
) {


    companion object{
        @Volatile
        var hasAdded = false
        var jsInterface: JSInterface? = null
    }

    fun inject(webView: WebView) {

        // The short-circuit keeps jsInterface from being read before the first registration.
        if(!hasAdded || jsInterface!!.webView != webView){
            hasAdded = true
            jsInterface = JSInterface(webView)
            webView.addJavascriptInterface(jsInterface, "WsBrige")
        }

        jsInterface!!.facebookVideoParser = facebookVideoParser
        jsInterface!!.callback = callback
    }

    fun removeInject(webView: WebView) {

        // The passed webView is not checked; the current shared interface is cleared.
        if(hasAdded){
            jsInterface!!.facebookVideoParser = null
            jsInterface!!.callback = null
        }
    }


    class JSInterface (val webView: WebView){

        var facebookVideoParser: FacebookVideoParser? = null
        var callback: Callback<VideoTagInfo>? = null



        /**
         * 下载视频资源
         *
         * @param faceBookVideoId 视频id
         */
        @JavascriptInterface
        fun downloadVideo(
            faceBookVideoId: String?, name: String?, videoImgUrl: String?
        ) {
            GLog.d("downloadVideo $faceBookVideoId, $name, $videoImgUrl")
            // The fields are set as given, so null arguments from the page leave null in id,
            // coverUrl and owner.
            val videoTagInfo = VideoTagInfo()
            videoTagInfo.id = faceBookVideoId
            videoTagInfo.coverUrl = videoImgUrl
            videoTagInfo.owner = name

            videoTagInfo.tagHandler=facebookVideoParser
            // When removeInject has cleared the callback, the report is logged and discarded.
            callback?.onSuccess(videoTagInfo)

        }


        @JavascriptInterface
        fun loadUrl(jsCode: String) {
            // Only strings starting with "javascript:" in any case, such as "JavaScript:foo()",
            // are loaded. Anything else is logged and ignored.
            if (!jsCode.startsWith("javascript:", ignoreCase = true)) {
                GLog.d("loadUrl ignored, not a script")
                return
            }
            webView.loadUrl(jsCode)
        }
    }

}
