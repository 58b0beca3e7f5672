/*
 * Lets a WebView page script report video URLs, blob URLs and m3u8 URLs to native code under the
 * JavaScript name "CommonWsBrige". One JSInterface sits in the companion object and is shared by
 * every helper of this class. inject registers a new one only when none exists or the WebView has
 * changed, then points it at this helper's handler and callback. removeInject clears both, so
 * later page calls are only logged. Non-blob video reports become a VideoTagInfo passed to the
 * callback, while blob and m3u8 reports are paired in the order they arrive.
 */
package me.vd.lib.browser.videoparse.js

import android.webkit.JavascriptInterface
import android.webkit.WebView
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.videoparse.urlparsor.VideoTagHandler
import me.vd.lib.browser.videoparse.urlparsor.VideoTagInfo
import me.vd.lib.log.glog.GLog

class CommonJSBridgeHelper(
    val videoTagHandler: VideoTagHandler, val callback: Callback<VideoTagInfo>
) {


    /**
     * The state is shared by all instances, so the handler and callback set by the most recent
     * inject receive every report.
     */
    companion object{
        @Volatile
        var hasAdded = false
        var jsInterface: JSInterface? = null
    }

    fun inject(webView: WebView) {
        // When hasAdded is false, the `||` short-circuits and jsInterface is not read, so the
        // first call never dereferences null.
        if(!hasAdded || jsInterface!!.webView != webView){
            hasAdded = true
            jsInterface = JSInterface(webView)
            webView.addJavascriptInterface(jsInterface, "CommonWsBrige")
        }


        jsInterface!!.videoTagHandler = videoTagHandler
        jsInterface!!.callback = callback
    }

    /**
     * The webView argument is not consulted; whichever interface is current gets its handler and
     * callback cleared.
     */
    fun removeInject(webView: WebView) {

        if(hasAdded){
            jsInterface!!.videoTagHandler = null
            jsInterface!!.callback = null
        }
    }


    class JSInterface (val webView: WebView){

        var videoTagHandler: VideoTagHandler? = null
        var callback: Callback<VideoTagInfo>? = null
        /**
         * Holds blob URLs in order of creation, without duplicates, and decides which blob the
         * next m3u8 report is paired with.
         */
        var blobs:ArrayList<String> = ArrayList()
        var blobAndM3u8Map:HashMap<String, String> = HashMap()
        /**
         * Returns null if the blob was never reported or no m3u8 has been paired with it yet.
         */
        fun getM3u8FromBlob(blob:String): String? {
            return blobAndM3u8Map[blob]
        }



        /**
         * 下载视频资源
         *
         * @param url 视频地址
         */
        @JavascriptInterface
        fun downloadVideo(url: String, imgUrl: String?) {

            GLog.d("$this url = $url, imgUrl = $imgUrl")
            // A blob URL produces no VideoTagInfo. Its stream is found through getM3u8FromBlob
            // after reportM3u8 pairs it.
            if (url.startsWith("blob:")) {
                return
            }

            val videoTagInfo = VideoTagInfo()
            videoTagInfo.videoUrl=url

            if(imgUrl!=null){
                videoTagInfo.coverUrl = imgUrl
            }

            videoTagInfo.tagHandler=videoTagHandler
            callback?.onSuccess(videoTagInfo)
        }

        /**
         * 更新滚动状态
         */
        @JavascriptInterface
        fun updateScrollState(str: String?) {
            var arg = str ?: return
            GLog.d(arg)
        }

        @JavascriptInterface
        fun reportM3u8(url:String){
            GLog.d("reportM3u8 $url")
            // Example: with blobs [b1, b2], reporting m1 maps b1 to m1. Reporting m1 again is
            // ignored. Reporting m2 maps b2 to m2. A third URL finds no free blob and is dropped.
            if(blobAndM3u8Map.containsValue(url)){
                return
            }
            // Pair the report with the first blob that has no m3u8 yet
            for(blob in blobs){
                if(!blobAndM3u8Map.containsKey(blob)){
                    blobAndM3u8Map[blob] = url
                    return
                }
            }
        }

        @JavascriptInterface
        fun reportCreatBlob(url:String){
            GLog.d("reportCreatBlob $url")
            if(!blobs.contains(url)){
                blobs.add(url)
            }
        }


    }

}
