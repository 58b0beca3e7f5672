/*
 * Passes TikTok video info from a page script to a listener and turns it into a single download
 * entry. initJsBridge sets up the bridge, injectJs runs the bundled controller on any tiktok.com
 * page and stores the listener, and onSuccess forwards each tag info to it. handleVideoTag does no
 * network work and only wraps the tag's own video URL.
 */
package me.vd.lib.browser.videoparse

import android.webkit.WebView

import java.io.ByteArrayOutputStream

import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.videoparse.js.TikTokJSBridgeHelper
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.videoparse.urlparsor.LocalVideoInfo
import me.vd.lib.browser.videoparse.urlparsor.OnVideoTagInfoGetListener
import me.vd.lib.browser.videoparse.urlparsor.VideoDefinitionType
import me.vd.lib.browser.videoparse.urlparsor.VideoTagHandler
import me.vd.lib.browser.videoparse.urlparsor.VideoTagInfo
import me.vd.lib.log.glog.GLog

class TikTokVideoParser : Callback<VideoTagInfo>, VideoTagHandler {

    override fun getHandlerName(): String {
        // Needs the WebViewManager context to be set, otherwise the !! throws.
        return WebViewManager.getInstance().context!!.getString(R.string.title_dialog_tiktok_video)
    }

    override fun isByUserClick(): Boolean {
        return false
    }

    private var listener: OnVideoTagInfoGetListener? = null
    private val jsBridgeHelper = TikTokJSBridgeHelper(this, this)


    fun initJsBridge(webView: WebView) {
        jsBridgeHelper.inject(webView)
    }

    fun releaseBridge(webView: WebView) {
        jsBridgeHelper.removeInject(webView)
    }

    /**
     * Returns false for a null URL or one without tiktok.com, keeping any earlier listener in
     * place.
     */
    fun injectJs(webView: WebView, callback: OnVideoTagInfoGetListener): Boolean {
        return if (webView.url != null && webView.url.contains("tiktok.com")) {
            GLog.d("inject tiktok")

            val script = loadTikTokScript()
            // The script is evaluated before injectTikTokControl is called so that the function is
            // defined by then.
            webView.loadUrl("javascript: $script")
            webView.loadUrl("javascript: injectTikTokControl()")

            listener = callback
            true
        } else {
            false
        }
    }

    /**
     * Drops the info when injectJs has not yet stored a listener.
     */
    override fun onSuccess(t: VideoTagInfo?) {
        listener?.onVideoTagInfoGet(t)
    }

    companion object {
        private const val sdMarker = "sd_src"
        private const val hdMarker = "hd_src"
        private const val hdNoRateLimitMarker = "hd_src_no_ratelimit"
        private const val sdNoRateLimitMarker = "sd_src_no_ratelimit"

        /**
         * Reads tiktokController.js in 1 KB chunks and decodes it with the platform default
         * charset.
         */
        private fun loadTikTokScript(): String {
            val reader = WebViewManager.getInstance().context!!.assets.open("tiktokController.js")
            val buffer = ByteArray(1024)
            var len = 0
            val bops = ByteArrayOutputStream()
            reader.use {
                while ((reader.read(buffer)).also { len = it } > 0) {
                    bops.write(buffer, 0, len)
                }
            }
            return bops.toString()
        }
    }

    /**
     * Returns one NORMAL entry with an empty name and size 0 and never calls the size listener;
     * videoTagInfo must be non-null.
     */
    override fun handleVideoTag(videoTagInfo: VideoTagInfo?, listener: VideoTagHandler.OnVideoSizeParsedListener?): List<LocalVideoInfo> {
        val videoResultList = arrayListOf<LocalVideoInfo>()
        videoResultList.add(LocalVideoInfo(videoTagInfo!!.videoUrl, "", VideoDefinitionType.NORMAL, 0L))
        return videoResultList
    }

}
