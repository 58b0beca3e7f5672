/*
 * Finds videos on the page shown in a WebView by running JavaScript from the app's assets, and
 * turns a reported video tag into a download entry. initJsBridge gives the WebView to a bridge
 * helper that is built with this object as both callback and tag handler, and releaseBridge
 * removes it again. injectJs runs the controller script, then runs the inject script with its
 * placeholder replaced by the escaped page URL, and stores the listener. Tag info that reaches
 * onSuccess is passed on to that listener.
 */
package me.vd.lib.browser.videoparse

import android.webkit.WebView

import java.io.ByteArrayOutputStream

import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.videoparse.js.CommonJSBridgeHelper
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.videoparse.urlparsor.LocalVideoInfo
import me.vd.lib.browser.videoparse.urlparsor.OnVideoTagInfoGetListener
import me.vd.lib.browser.videoparse.urlparsor.VideoDefinitionType
import me.vd.lib.browser.videoparse.urlparsor.VideoTagHandler
import me.vd.lib.browser.videoparse.urlparsor.VideoTagInfo
import me.vd.lib.log.glog.GLog

class CommonVideoParser :
    Callback<VideoTagInfo>,VideoTagHandler {

    companion object {
        /**
         * Reads a whole asset file into a string in 1024-byte chunks and stops when read returns 0
         * or -1. WebViewManager's context must already be set.
         */
        private fun loadAsset(filename: String): String {
            val context = WebViewManager.getInstance().context!!
            return context.assets.open(filename).use { inputStream ->
            val buffer = ByteArray(1024)
            var len: Int
            val outputStream = ByteArrayOutputStream()
            while (inputStream.read(buffer).also { len = it } > 0) {
                outputStream.write(buffer, 0, len)
            }
            outputStream.toString()
            }
        }

        private fun escapeForJsString(value: String): String {
            val sb = StringBuilder(value.length)
            for (c in value) {
                if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c in "/:.?&=-_~,;@!*()+") {
                    sb.append(c)
                } else {
                    sb.append(String.format("\\u%04x", c.toInt()))
                }
            }
            return sb.toString()
        }
    }

    override fun onError(type: Int, message: String?) {
        super.onError(type, message)
    }

    private var controllerScript: String? = null
    private var injectScript: String? = null
    private var listener: OnVideoTagInfoGetListener? = null

    private val bridgeHelper =
        CommonJSBridgeHelper(this, this)
    private val placeholder = "#++#"

    fun initJsBridge(webView: WebView) {
        bridgeHelper.inject(webView)
    }

    fun releaseBridge(webView: WebView) {
        bridgeHelper.removeInject(webView)
    }

    fun injectJs(webView: WebView, listener: OnVideoTagInfoGetListener, canPlay: Boolean) {
        GLog.d("start inject common")
        val sb = StringBuilder("javascript: ")
        // Each script is loaded from assets once and then cached. For the inject script, the
        // canPlay value of the first call decides which asset is kept.
        if (controllerScript == null) {
            controllerScript = loadAsset("CommonController.js")
        }
        webView.loadUrl(sb.append(controllerScript!!).toString())
        val sbInject = StringBuilder("javascript: ")
        if (injectScript == null) {
            injectScript = loadAsset(if (canPlay) "inject.js" else "injectForCannotPlay.js")
        }
        val currentUrl = webView.url
        // The inject script carries a placeholder that is replaced with the current page URL
        webView.loadUrl(
            sbInject.append(
                injectScript!!.replace(
                    placeholder,
                    escapeForJsString(currentUrl ?: "")
                )
            ).toString()
        )
        // Tag info that later reaches onSuccess goes to this listener, which replaces any listener
        // set earlier.
        this.listener = listener
    }

    override fun onSuccess(t: VideoTagInfo?) {
        listener?.onVideoTagInfoGet(t)
    }

    override fun getHandlerName(): String {
        return WebViewManager.getInstance().context!!.getString(R.string.title_dialog_common_video)
    }

    override fun handleVideoTag(
        videoTagInfo: VideoTagInfo?,
        sizeParsedListener: VideoTagHandler.OnVideoSizeParsedListener?
    ): MutableList<LocalVideoInfo> {
        val list = ArrayList<LocalVideoInfo>()
        // Expects a non-null tag and wraps its video URL as a single normal-definition entry, with
        // an empty string and 0 for the other fields.
        list.add(LocalVideoInfo(videoTagInfo!!.videoUrl,"", VideoDefinitionType.NORMAL,0))
        return list
    }

    override fun isByUserClick(): Boolean {
        return false
    }


}
