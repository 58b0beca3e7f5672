/*
 * Finds downloadable video links for Facebook watch pages. A WebView first gets a JS bridge
 * through initJsBridge. On a watch page, injectJs then runs the bundled controller script and
 * keeps the listener, and tag info coming back through onSuccess is passed on to that listener.
 * handleVideoTag downloads the watch page itself, scans its text for HD and SD source markers and
 * returns one entry per link found, each with size 0. Sizes are filled in later by asynchronous
 * header requests, each reported through the size listener.
 */
package me.vd.lib.browser.videoparse

import android.webkit.WebView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream

import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.browser.videoparse.js.FaceBookJSBridgeHelper
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.videoparse.urlparsor.LocalVideoInfo
import me.vd.lib.browser.videoparse.urlparsor.OnVideoTagInfoGetListener
import me.vd.lib.browser.videoparse.urlparsor.VideoDefinitionType
import me.vd.lib.browser.videoparse.urlparsor.VideoTagHandler
import me.vd.lib.browser.videoparse.urlparsor.VideoTagInfo
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.store.StorageManager

import okhttp3.Call
import okhttp3.Headers

/**
 * 解析facebook 视频(https://www.facebook.com/watch/?v=xxx)
 */
class FacebookVideoParser : Callback<VideoTagInfo>, VideoTagHandler {

    /**
     * Set by injectJs; until then onSuccess drops any incoming tag info.
     */
    private var listener: OnVideoTagInfoGetListener? = null
    private val jsBridgeHelper = FaceBookJSBridgeHelper(this, this)

    override fun getHandlerName(): String {
        // Needs the WebViewManager context to be set, otherwise the !! throws.
        return WebViewManager.getInstance().context!!.getString(R.string.title_dialog_facebook_watch)
    }

    override fun isByUserClick(): Boolean {
        return true
    }

    fun initJsBridge(webView: WebView)  {
        jsBridgeHelper.inject(webView)
    }

    fun releaseBridge(webView: WebView) {
        jsBridgeHelper.removeInject(webView)
    }

    /**
     * Returns false and keeps the previous listener for any page whose URL is null or lacks
     * facebook.com/watch.
     */
    fun injectJs(webView: WebView, callback: OnVideoTagInfoGetListener): Boolean {
        return if (webView.url?.contains("facebook.com/watch") == true) {
            GLog.d("inject fb watch")

            val script = loadFacebookScript()
            // The controller script must be evaluated first so that setCss and injectControl exist
            // when the next two calls run.
            webView.loadUrl("javascript: $script")
            webView.loadUrl("javascript: setCss()")
            webView.loadUrl("javascript: injectControl()")

            listener = callback
            true
        } else {
            false
        }
    }

    override fun onSuccess(t: VideoTagInfo?) {
        listener?.onVideoTagInfoGet(t)
    }

    companion object {

        private const val sdMarker = "sd_src"
        private const val hdMarker = "hd_src"
        private const val hdNoRateLimitMarker = "hd_src_no_ratelimit"
        private const val sdNoRateLimitMarker = "sd_src_no_ratelimit"

        /**
         * Reads the fbController.js asset in 1 KB chunks; toString decodes the bytes with the
         * platform default charset.
         */
        private fun loadFacebookScript(): String {
            val reader = WebViewManager.getInstance().context!!.assets.open("fbController.js")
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

        /**
         * Only entries still at size 0 get a header request. Each request completes
         * asynchronously, so this returns before any size is known, and the listener fires once
         * per successful response, in no fixed order.
         */
        private fun requestVideoSizes(videoInfos: List<LocalVideoInfo>, listener: VideoTagHandler.OnVideoSizeParsedListener) {
            for (videoInfo in videoInfos) {
                if (videoInfo.videoSize == 0L) {
                    VideoDownloadUrlInfoExtractor.requestUrlHeaderInfo(
                        videoInfo.videoUrl,
                        DownloadManager.instance.getCookieString(videoInfo.videoUrl ?: ""),
                        object : VideoDownloadUrlInfoExtractor.ResponseCallback {
                            override fun onFailure(call: Call?, ex: IOException?) {
                                if (ex != null) {
                                    GLog.d("error get video size = ${ex.message}")
                                }
                            }

                            override fun onResponse(call: Call?, headers: Headers?) {
                                if (headers != null) {
                                    val contentLengthStr = headers["Content-Length"]
                                    val contentLength = StorageManager.getInstance().parseContentLength(contentLengthStr)
                                    videoInfo.videoSize = contentLength
                                    listener.onVideoSizeParsed(videoInfo)
                                }
                            }
                        })
                }
            }
        }

        /**
         * Blocks on network I/O, so callers must not run it on the main thread; any exception or
         * non-200 reply yields an empty list.
         */
        private fun fetchWatchPageVideos(videoTagInfo: VideoTagInfo, listener: VideoTagHandler.OnVideoSizeParsedListener): List<LocalVideoInfo> {
            var videoId = videoTagInfo.id
            var userId = videoTagInfo.owner
            // A trailing run of 8 to 20 digits after a dash replaces the owner, e.g.
            // "name-12345678" becomes "12345678"; other owners stay as they are.
            val matcher = Pattern.compile("(-)[0-9]{8,20}$").matcher(userId)
            if (matcher.find()) {
                userId = matcher.group().substring(1)
                videoTagInfo.owner = userId
                GLog.d("matcher userId ${videoTagInfo.owner}")
            }
            val watchPageUrl = "https://www.facebook.com/watch/?v=${videoId}/"
            var conn: HttpURLConnection? = null
            try {
                val apiUrl = URL(watchPageUrl)
                conn = apiUrl.openConnection() as HttpURLConnection
                conn.addRequestProperty("host", "www.facebook.com")
                conn.addRequestProperty("cookie", "locale=en_US")
                conn.addRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.89 Safari/537.36")
                // Because the gzip header is set by hand, HttpURLConnection does not unzip the
                // body, so it is unwrapped below; a body that is not gzip makes GZIPInputStream
                // throw and ends in the empty list.
                conn.addRequestProperty("accept-encoding", "gzip")
                conn.requestMethod = "GET"
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val gzipInputStream = GZIPInputStream(conn.content as InputStream)
                    val bops = ByteArrayOutputStream()
                    val buffer = ByteArray(1024 * 4)
                    var len = 0
                    gzipInputStream.use {
                        while ((gzipInputStream.read(buffer, 0, buffer.size)).also { len = it } > 0) {
                            bops.write(buffer, 0, len)
                        }
                    }
                    val content = String(bops.toByteArray(), charset("utf-8"))
                    // The no-rate-limit marker is searched first because hd_src is a prefix of it;
                    // the plain marker is used only when the longer one is absent, and a miss
                    // leaves -1.
                    var hdStart = content.indexOf(hdNoRateLimitMarker, 0, false)
                    if (hdStart < 0) {
                        hdStart = content.indexOf(hdMarker, 0, false)
                    }
                    var sdStart = content.indexOf(sdNoRateLimitMarker, 0, false)
                    if (sdStart < 0) {
                        sdStart = content.indexOf(sdMarker, 0, false)
                    }
                    val videoResultList = arrayListOf<LocalVideoInfo>()
                    // HD is added before SD, so the list holds at most two entries, with the HIGH
                    // one first.
                    addVideoFromIndex(hdStart, content, videoResultList, VideoDefinitionType.HIGH)
                    addVideoFromIndex(sdStart, content, videoResultList, VideoDefinitionType.NORMAL)
                    if (videoResultList.isNotEmpty()) {
                        requestVideoSizes(videoResultList, listener)
                    }
                    gzipInputStream.close()
                    bops.close()
                    return videoResultList
                }
            } catch (ex: Exception) {
                GLog.d("get fabo watch info error = ${ex.message}")
            } finally {
                conn?.disconnect()
            }
            return arrayListOf()
        }

        private fun addVideoFromIndex(hdStart: Int, content: String, videoResultList: ArrayList<LocalVideoInfo>, definitionType: VideoDefinitionType) {
            if (hdStart > 0) {
                val urlStart = content.indexOf("\"", hdStart, false) + 1
                val urlEnd = content.indexOf("\"", urlStart, false)
                // urlStart is 0 when no opening quote follows, and urlEnd is -1 when no closing
                // one does; either case skips the entry.
                if (urlStart > 0 && urlEnd > hdStart) {
                    val url = content.substring(urlStart, urlEnd)
                    GLog.d("video Url = $url")
                    // The name is "FaceBook_" plus the last 8 characters of the URL; size 0 marks
                    // the entry for requestVideoSizes.
                    videoResultList.add(LocalVideoInfo(url, "FaceBook_" + url.substring(url.length - 8, url.length), definitionType, 0L))
                }
            }
        }
    }

    /**
     * Both arguments must be non-null, or the !! throws.
     */
    override fun handleVideoTag(videoTagInfo: VideoTagInfo?, listener: VideoTagHandler.OnVideoSizeParsedListener?): List<LocalVideoInfo> {
        return fetchWatchPageVideos(videoTagInfo!!, listener!!)
    }
}
