/*
 * Finds downloadable video addresses while a WebView loads a page and reports them to an
 * OnVideoUrlFindListener. Resource URLs enter through parseUrl, which runs the site rules and
 * file-type checks of parseUrlInner on one background thread; on a hit, getCompleteUrl rewrites
 * the URL and sendVideoUrl applies the ad filter before the listener is called. Scripts injected
 * after the page loads report video tags back through onVideoTagInfoGet, whose work runs on a
 * second single thread that parseVideoDetails also uses for the registered IVideoParser instances.
 * init wires the script bridges and registers the Vimeo parser; release removes the bridges and
 * stops both threads, after which new work is skipped.
 */
package me.vd.lib.browser.videoparse.urlparsor

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.vd.lib.browser.model.video.MultiVideoInfo
import me.vd.lib.browser.videoparse.CommonVideoParser
import me.vd.lib.browser.videoparse.FacebookVideoParser
import me.vd.lib.browser.videoparse.TikTokVideoParser
import me.vd.lib.browser.videoparse.model.VimeoVideoConfig
import me.vd.lib.browser.videoparse.urlparsor.parsor.IVideoParser
import me.vd.lib.browser.videoparse.urlparsor.parsor.VimeoVideoParser
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.JsonUtil
import me.vd.lib.vdutils.utils.StringUtils

/**
 * 传入url， 返回地址，综合判断provider
 */
class VideoUrlParsor(val listener: OnVideoUrlFindListener) : OnVideoTagInfoGetListener, VideoTagHandler.OnVideoSizeParsedListener {

    /**
     * One thread handles URL checks, so parseUrl calls are processed one at a time in arrival
     * order, including the blocking Vimeo config download.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * A separate thread handles script-reported tags and registered parsers, so a slow URL check
     * on the other thread does not hold them up.
     */
    private val executorServiceForJs: ExecutorService = Executors.newSingleThreadExecutor()

    private val facebookParser = FacebookVideoParser()

    private val tikTokParser = TikTokVideoParser()
    private val commonParser = CommonVideoParser()

    /**
     * Copy-on-write lets the worker thread iterate in parseUrlInner while other threads add or
     * remove parsers.
     */
    private val videoParsers = CopyOnWriteArrayList<IVideoParser>()

    /**
     * Adds the parser only if no equal one is present; registration order is the order in which
     * parsers are tried.
     */
    fun addVideoParser(parser: IVideoParser) {
        if (!videoParsers.contains(parser)) {
            videoParsers.add(parser)
        }
    }

    fun removeVideoParser(parser: IVideoParser) {
        if (videoParsers.contains(parser)) {
            videoParsers.remove(parser)
        }
    }

    /**
     * Work is queued only while the executor runs, so the call does nothing after release. The URL
     * is reported here only when parseUrlInner returns true; registered parsers report their
     * matches themselves and return false.
     */
    fun parseUrl(pageUrl: String, url: Uri) {
        if (!executorService.isShutdown) {
            executorService.submit {
                if (parseUrlInner(pageUrl, url)) {
                    sendVideoUrl(getCompleteUrl(pageUrl, url.toString()), null)
                }
            }
        }
    }

    /**
     * Only the first parser whose checkPageUrl accepts the page is consulted, because the return
     * ends the loop whether or not its checkVideoUrl matched. A null result from parseVideoUrl
     * becomes onVideosInfoParsedFailed in updateVideosInfo, and interim updates go straight to the
     * listener.
     */
    fun parseVideoDetails(pageUrl: String, url: String) {
        for (parser in videoParsers) {
            if (!parser.checkPageUrl(pageUrl)) {
                continue
            }
            if(parser.checkVideoUrl(url)){
                if (!executorServiceForJs.isShutdown) {
                    executorServiceForJs.submit {
                        updateVideosInfo(parser.parseVideoUrl(pageUrl, url, object : IVideoParser.IVideoInfoUpdateListener {
                            override fun onVideoInfoUpdate(videoInfo: MultiVideoInfo) {
                                listener.onVideoInfoUpdate(videoInfo)
                            }
                        }))
                    }
                }
            }
            return
        }
    }

    fun handlePageLoaded(webView: WebView) {
        // WebView must be touched on the main thread; delay suspends the coroutine instead of
        // blocking that thread.
        GlobalScope.launch(Dispatchers.Main) {
            // 延迟一秒注入
            delay(1000)
            // Facebook is tried first, then TikTok, and the first that returns true ends the work.
            // The common script runs only when neither claims the page, and canPlay passes false
            // for Dailymotion and TED pages.
            if (facebookParser.injectJs(webView, this@VideoUrlParsor)) {
                return@launch
            }
            if (tikTokParser.injectJs(webView, this@VideoUrlParsor)) {
                return@launch
            }

            commonParser.injectJs(webView, this@VideoUrlParsor, canPlay(webView.url))
        }
    }

    fun init(webView: WebView) {
        GLog.d("VideoUrlParsor init")
        facebookParser.initJsBridge(webView)
        tikTokParser.initJsBridge(webView)
        commonParser.initJsBridge(webView)

        addVideoParser(VimeoVideoParser())
    }

    fun release(webView: WebView) {
        GLog.d("VideoUrlParsor release")
        facebookParser.releaseBridge(webView)
        tikTokParser.releaseBridge(webView)
        commonParser.releaseBridge(webView)
        // shutdownNow interrupts running tasks and discards queued ones.
        executorService.shutdownNow()
        executorServiceForJs.shutdownNow()
    }

    private fun isTedUrl(pageUrl: String?): Boolean {
        return pageUrl != null && pageUrl.contains("ted.com")
    }

    /**
     * The path segment is lowercased, so "Master.M3U8?sec=x" gives true, while the same URL
     * without a sec parameter gives false.
     */
    fun isDailyMotionVideo(uri: Uri): Boolean {
        val lastSegment = (uri.lastPathSegment ?: "").lowercase(Locale.getDefault())
        if (Pattern.matches(".+(.m3u8)", lastSegment) && uri.getQueryParameter("sec") != null) {
            return true
        }
        return false
    }

    /**
     * 是否是dailymotion页面
     */
    fun checkIsDailyMotion(pageUrl: String?): Boolean {
        return pageUrl?.contains("dailymotion.com") == true
    }

    /**
     * 通知listener， 视频的url parse出来了
     */
    private fun sendVideoUrl(url: String, imgUrl: String?) {
        // Blob and non-web URLs are dropped before any parsing.
        if (url.startsWith("blob") || !StringUtils.isWebUrl(url)) {
            return
        }
        GLog.d("video url = $url")
        // 过滤掉广告视频
        try {
            // A URL that fails to parse is logged and dropped instead of being reported.
            val uri = Uri.parse(url)
            if (isAdUri(uri)) {
                GLog.d("ad video url")
                return
            }
        } catch (e: Exception) {
            GLog.d(e.toString())
            return
        }

        listener.onVideoUriFind(url, imgUrl)
    }

    /**
     * A missing or empty authority counts as an ad, so relative or opaque URIs are never reported.
     * The remaining checks are plain substring tests: for example, host "cdn.ads.example.com"
     * matches ".ads.", and "api.example.com" matches "api.".
     */
    private fun isAdUri(uri: Uri): Boolean {
        val host = uri.authority
        if (host == null || host.isEmpty()) {
            return true
        }
        val path = uri.path?:""
        if(host.contains(".ad.") || host.contains(".ads.")
            || host.contains(".static.") || host.contains(".statics.")
            || host.contains("api.")
            || host.contains("analytics")
            || path.contains("/banners/") || path.contains("/banner/")){
            return true
        }

        if(host.contains("phncdn")){
            val path = uri.path
            if(path != null && path.contains("pre_videos")){
                return true
            }
        }
        return false
    }

    /**
     * A null info or null handler is ignored; the handler runs on the script thread and is passed
     * this so it can report size changes.
     */
    override fun onVideoTagInfoGet(videoTagInfo: VideoTagInfo?) {
        if(videoTagInfo?.tagHandler != null){
            if (!executorServiceForJs.isShutdown) {
                executorServiceForJs.submit {
                    val videoTag = videoTagInfo.tagHandler!!
                    // A user click starts with onVideoParseStart and then passes the whole list,
                    // even an empty one, with the cover to onVideoInfoParsed. Otherwise only the
                    // first entry goes through the sendVideoUrl filters, and an empty list sends
                    // nothing.
                    if(videoTag.isByUserClick()){
                        listener.onVideoParseStart(videoTag.getHandlerName() ?: "")
                    }
                    val list = videoTag.handleVideoTag(videoTagInfo, this) ?: listOf()
                    if (!videoTag.isByUserClick()) {
                        if(list.isNotEmpty()){
                            sendVideoUrl(list[0].videoUrl ?: "", videoTagInfo.coverUrl)
                        }
                    } else {
                        listener.onVideoInfoParsed(VideoInfoWrapper(videoTagInfo.coverUrl, list))
                    }
                }
            }
        }
    }

    override fun onVideoSizeParsed(videoInfo: LocalVideoInfo?) {
        videoInfo?.let { listener.onVideoSizeChanged(it) }
    }

    /**
     * True means the caller should report the URL itself; each site-specific branch either returns
     * false or reports on its own.
     */
    private fun parseUrlInner(pageUrl: String, uri: Uri): Boolean {
        GLog.d("url = $uri")
        val url = uri.toString()
        // The first parser that accepts the page decides the outcome: a matching video URL is
        // reported as a non-download URL, and the generic checks are skipped either way.
        for (parser in videoParsers) {
            if (parser.checkPageUrl(pageUrl)) {
                if(parser.checkVideoUrl(uri.toString())) {
                    Log.d("parser", "updateDownloadInfo2")
                    listener.onVideoUriFind(uri.toString(), imgUrl = "", isDownloadUrl = false)
                }
                return false
            }
        }

        // TikTok trending and Facebook watch pages are left to the injected scripts.
        if (pageUrl != null && pageUrl.contains("tiktok.com/trending")) {
            return false
        }
        if (pageUrl != null && pageUrl.contains("facebook.com/watch")) {
            return false
        }
        if (Pattern.matches(".*(vimeo.com).*", pageUrl)) {
            if (Pattern.matches("https://player.vimeo.com/video/[0-9]+/config.*", url)) {
                GLog.d("is vimeo video config + $url")
                try {
                    val obj = URL(url).openConnection() as HttpURLConnection
                    try {
                    if (obj.responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = obj.content as InputStream
                        val bos = ByteArrayOutputStream()
                        var l: Int
                        val buff = ByteArray(4096)
                        // read returns -1 at end of stream, which stops the loop, and a read of 0
                        // also ends it.
                        while (inputStream.read(buff, 0, buff.size).also { l = it } > 0) {
                            bos.write(buff, 0, l)
                        }
                        val data = bos.toByteArray()

                        val jsonStr = String(data, Charset.forName("utf-8"))
                        inputStream.close()
                        bos.close()

                        val genAI = JsonUtil.fromJson(jsonStr, VimeoVideoConfig::class.java)
                        if (genAI != null) {
                            val mp4Info = genAI.request.files.progressive[0] as VimeoVideoConfig.RequestBean.FilesBean.ProgressiveBean
                            val mp4Url = mp4Info.url
                            GLog.d("vimeo video  = $mp4Url")
                            sendVideoUrl(mp4Url!!, null)
                        }
                    }
                    } finally {
                        obj.disconnect()
                    }
                } catch (e: Exception) {
                    GLog.d("parsel vimeo error = ${e.message}")
                }
            }
            return false
        }
        // 处理daily
        if (checkIsDailyMotion(pageUrl)) {
            GLog.d("checkIsDailyMotion url = $url")
            return isDailyMotionVideo(uri)
        }

        // On TED pages only HLS m3u8 URLs count; getCompleteUrl then rewrites them to a download
        // address.
        if (isTedUrl(pageUrl)) {
            val url = uri.toString()
            return url.contains("/hls/") && url.contains("m3u8")
        }

        val path = uri.path
        val lastPathSegment = (uri.lastPathSegment ?: "").lowercase(Locale.getDefault())
        var mimeType: String? = null

        if (isAdUri(uri)) {
            return false
        }

        // The marker "checkFailedType" flags directory paths and script, page or segment
        // extensions so that the type guess is skipped, while the .mp4 substring check below can
        // still accept them.
        if (path != null && path.endsWith("/")) {
            mimeType = "checkFailedType"
        }
        if (Pattern.matches(".+(.css|.php|.js|.ts|.m4s|.htm).*", lastPathSegment)) {
            mimeType = "checkFailedType"
        }
        if (Pattern.matches(".+(.m3u8)", lastPathSegment)) {
            // m3u8
            // m3u8 有些audio和视频混在一起，dailymotion 的audio m3u8 需要特殊对待
            if (path == null || path.contains("audio") || (checkIsDailyMotion(url) && uri.getQueryParameter("sec") == null)) {
                mimeType = null
            } else {
                return true
            }
        }
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(path)
            if (mimeType != null) {
                GLog.d("mimeType 0 = $mimeType")
            }
        }

        if (mimeType == null || mimeType == "checkFailedType") {
            // For example, "/get/stream.php?f=a.mp4" receives the marker and is then accepted
            // because the URL contains ".mp4".
            if (url.contains(".mp4", ignoreCase = true)) {
                //尝试下看看既是.mp4结尾的
                return true
            }
        }
        // HLS playlists and transport streams are rejected. A known type yields true only for one
        // specific pairing of page host and media host, and everything else returns false.
        if (mimeType != null) {
            mimeType = mimeType.lowercase(Locale.getDefault())
            if (mimeType.contains("mpegurl") || mimeType.contains("mp2t")) {
                return false
            }
            //for sexvideoxx video
            if (pageUrl != null) {
                if (pageUrl.contains("sexvideoxx.com", true) && url.contains("txxx.com", true)) {
                    return mimeType.contains("video")
                }
            }
        }
        return false
    }

    /**
     * Cuts at the last "&bytestart", so "a.mp4?x=1&bytestart=0&byteend=9" becomes "a.mp4?x=1". The
     * index > 0 test means a URL that starts with "&bytestart" is left unchanged.
     */
    private fun getCompleteUrl(pageUrl: String?, url: String): String {
        if((url.contains("fbcdn.net") || url.contains("bytestart=")) && url.contains(".mp4")){
            val index = url.lastIndexOf("&bytestart")
            if(index > 0){
                return url.substring(0, index)
            }
        }
        // ted.com 的视频替换成默认的下载地址
        if (isTedUrl(pageUrl)) {
            // The segment right after the first "vd", "vid", "video", "vds", "vids" or "videos"
            // segment is used as the talk name, so ".../videos/TalkName/hls/x.m3u8" yields the
            // format with "TalkName". Without such a segment the URL comes back unchanged.
            var start = false
            for (value in url.split("/").toTypedArray()) {
                if (start) {
                    GLog.d("video name = $value")
                    return java.lang.String.format(tedDefaultUrlFormat, value)
                }
                if (value.matches(Regex("^(vd|vid|video|vds|vids|videos)$"))) {
                    start = true
                }
            }
        }
        return url
    }

    private fun updateVideosInfo(videoInfo: MultiVideoInfo?) {
        if(videoInfo != null){
            listener.onMultiFormatVideoUriFind(videoInfo)
        }else{
            listener.onVideosInfoParsedFailed()
        }
    }

    /**
     * Gives false for Dailymotion and TED pages, and true for every other URL, including null.
     */
    private fun canPlay(url: String?): Boolean {
        return if (url?.contains("dailymotion.com") == true || url?.contains("ted.com") == true) false else true
    }

    /**
     * onVideoUriFind, onMultiFormatVideoUriFind, onVideoInfoParsed and onVideosInfoParsedFailed
     * are called from the worker threads, so implementations that touch UI must switch threads.
     */
    interface OnVideoUrlFindListener {
        /**
         * isDownloadUrl is false only for URLs accepted by a registered parser in parseUrlInner.
         */
        fun onVideoUriFind(url: String, imgUrl: String?, isDownloadUrl: Boolean = true)
        fun onMultiFormatVideoUriFind(videoInfo: MultiVideoInfo)
        fun onVideoInfoParsed(videoInfo: VideoInfoWrapper)
        fun onVideosInfoParsedFailed()
        fun onVideoInfoUpdate(videoInfo: MultiVideoInfo)
        fun onVideoSizeChanged(videoInfo: LocalVideoInfo)
        fun onVideoParseStart(name:String)
    }

    companion object {
        private const val tedLightUrlFormat = "https://download.ted.com/talks/%s-light.mp4?apikey=YOUR_API_KEY"
        private const val ted480pUrlFormat = "https://download.ted.com/talks/%s-480p.mp4?apikey=YOUR_API_KEY"
        /**
         * The format used by getCompleteUrl; %s receives the talk name segment.
         */
        private var tedDefaultUrlFormat = "https://download.ted.com/talks/%s.mp4?apikey=YOUR_API_KEY"
    }
}
