/*
 * Downloads a Vimeo player config JSON and keeps one progressive file per quality. It builds a
 * MultiVideoInfo from those files and returns it. Meanwhile, a main-thread script reads the page
 * thumbnail from the shared WebView, and background header requests fill in each file's
 * Content-Length. Both report through the listener, possibly after the return. videoInfo and cover
 * are shared between the calling thread and these callbacks, and they are written under the
 * instance lock.
 */
package me.vd.lib.browser.videoparse.urlparsor.parsor

import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.model.video.MultiVideoInfo
import me.vd.lib.browser.videoparse.model.VimeoVideoConfig
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.JsonUtil
import okhttp3.Call
import okhttp3.Headers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.LinkedHashSet
import java.util.regex.Pattern

internal class VimeoVideoParser : IVideoParser {

    /**
     * Set only once the config has been parsed; the cover callback checks it to decide where the
     * cover goes.
     */
    @Volatile
    private var videoInfo: MultiVideoInfo? = null

    /**
     * Holds a cover that arrives before videoInfo exists, so it can be copied in later.
     */
    @Volatile
    private var cover = ""

    override fun parseVideoUrl(pageUrl: String, videoInfoUrl: String, videoInfoUpdateListener: IVideoParser.IVideoInfoUpdateListener?): MultiVideoInfo? {
        // The instance is reused between calls, so state from a previous page is cleared first.
        videoInfo = null
        cover = ""
        // evaluateJavascript exists only from KitKat on; on older versions no cover is looked up
        // and it stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GlobalScope.launch {
                withContext(Dispatchers.Main) {
                    WebViewManager.getInstance().webView?.evaluateJavascript(GET_COVER_JS_CODE) {
                        // 脚本无返回值时结果为 "null"
                        if (it.isNotEmpty() && it != "null") synchronized(this@VimeoVideoParser) {
                            val info = videoInfo
                            if (info != null) {
                                // evaluateJavascript delivers a JSON value, so a string result
                                // still has its surrounding quotes; substring drops the first and
                                // last characters.
                                info.cover = it.substring(1, it.length - 1)
                                videoInfoUpdateListener?.onVideoInfoUpdate(info)
                            } else {
                                cover = it.substring(1, it.length - 1)
                            }
                        }
                    }
                }
            }
        }
        // Blocking network I/O runs on the calling thread.
        var conn: HttpURLConnection? = null
        try {
            val url = URL(videoInfoUrl)
            conn = url.openConnection() as HttpURLConnection
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = conn.content as InputStream
                val outputStream = ByteArrayOutputStream()
                val readBytes = ByteArray(1024 * 4)
                var readCount: Int
                // Copies in 4 KB chunks until read returns -1 at end of stream, or 0.
                while (inputStream.read(readBytes, 0, readBytes.size).also { readCount = it } > 0) {
                    outputStream.write(readBytes, 0, readCount)
                }

                val datas = outputStream.toByteArray()
                val charset: Charset = Charset.forName("utf-8")

                val content = String(datas, charset)
                inputStream.close()
                outputStream.close()
                val vimeoConfig: VimeoVideoConfig? = JsonUtil.fromJson(content, VimeoVideoConfig::class.java)
                vimeoConfig?.let {
                    // Mutates the progressive list in place and returns the same config object.
                    val removeDupConfig = removeDuplicateQualities(it)
                    val info = buildVideoInfo(removeDupConfig)
                    synchronized(this@VimeoVideoParser) {
                        videoInfo = info
                        info.cover = cover
                    }
                    // Size lookups run after the return; each response can trigger one more
                    // listener update.
                    GlobalScope.launch {
                        withContext(Dispatchers.IO) {
                            removeDupConfig.request.files.progressive.forEach { file ->
                                val fileUrl = file.url
                                VideoDownloadUrlInfoExtractor.requestUrlHeaderInfo(fileUrl, "", object : VideoDownloadUrlInfoExtractor.ResponseCallback {
                                    override fun onFailure(call: Call?, ex: IOException?) {
                                        ex?.let {
                                            GLog.d("error get video size = ${it.message}")
                                        }
                                    }

                                    override fun onResponse(call: Call?, headers: Headers?) {
                                        headers ?: return

                                        val contentLength = headers["Content-Length"]
                                        // Only the first format whose url equals this file's url
                                        // is updated; a null list matches nothing.
                                        for (item in info.videoFormats ?: ArrayList()) {
                                            if (item.url == fileUrl) {
                                                item.contentLength = contentLength
                                                break
                                            }
                                        }

                                        videoInfoUpdateListener?.onVideoInfoUpdate(info)
                                    }
                                })
                            }
                        }
                    }
                    return info
                }
            }
        } catch (e: Exception) {
            GLog.d("parsel vimeo error = ${e.message}")
        } finally {
            // Runs on every exit, including the early return of info.
            conn?.disconnect()
        }

        // Reached on a non-200 status, a config that parses to null, or any exception.
        return null
    }

    /**
     * 同一清晰度只保留第一个文件，
     */
    private fun removeDuplicateQualities(vimeoVideoConfig: VimeoVideoConfig): VimeoVideoConfig {
        // Insertion order keeps the first file per quality; qualities [720p, 360p, 720p] leave the
        // first two entries.
        val mapKey = LinkedHashSet<String>()
        val filesBean = vimeoVideoConfig.request.files
        val each = filesBean.progressive.iterator()
        while (each.hasNext()) {
            val next = each.next()
            if (mapKey.contains(next.quality)) {
                each.remove()
            } else {
                mapKey.add(next.quality)
            }
        }
        return vimeoVideoConfig
    }

    private fun buildVideoInfo(vimeoVideoConfig: VimeoVideoConfig): MultiVideoInfo {
        val videoInfo = MultiVideoInfo("", "", "Vimeo")
        // Each remaining progressive file becomes one entry, in list order.
        vimeoVideoConfig.request.files.progressive?.forEach {
            videoInfo.videos.add(MultiVideoInfo.MediaFileFormats(it.url, it.mime, it.fps, "0", it.quality))
        }
        return videoInfo
    }

    override fun checkPageUrl(pageUrl: String): Boolean {
        // Pattern.matches needs a whole-string match, so the surrounding .* allow the host
        // anywhere in the URL.
        val regex = ".*(vimeo.com).*"
        return Pattern.matches(regex, pageUrl)
    }

    override fun checkVideoUrl(videoInfoUrl: String): Boolean {
        // Requires a digits-only video id followed by config, for example a path ending in
        // video/123/config?a=1.
        val regex = "https://player.vimeo.com/video/[0-9]+/config.*"
        return Pattern.matches(regex, videoInfoUrl)
    }

    companion object {
        /**
         * Returns the src of the first element with class player_thumb; with none, the function
         * returns undefined and the callback receives "null".
         */
        const val GET_COVER_JS_CODE = "(function getVimeoVideoCover(){\n" +
                "     var img = document.getElementsByClassName('player_thumb');\n" +
                "     if(img.length > 0){\n" +
                "        return img.item(0).src;\n" +
                "     }\n" +
                "})()"
    }
}
