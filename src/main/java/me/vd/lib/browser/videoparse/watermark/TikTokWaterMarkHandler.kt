package me.vd.lib.browser.videoparse.watermark

import android.net.Uri
import android.util.Log
import me.dt.libbase.json.GsonUtil
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.videoparse.urlparsor.Callback
import okhttp3.Call
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Collections

// 以视频链接最后一段路径为key缓存解析结果
val waterMarkUrlCacheMap: MutableMap<String, WaterMarkUrl> = Collections.synchronizedMap(LinkedHashMap())

/**
 * 1提取Path
 * 2获取请求无水印/有水印链接
 */
class TikTokWaterMarkHandler {

    // One client per handler; every lookup made by this handler is enqueued on it.
    var client: OkHttpClient = OkHttpClient()

    // Resolves a share link to the watermarked URL; errors, including a link that fails to parse,
    // reach the callback as onError.
    fun getWatermarkVideoDownloadUrl(
        url: String,
        callback: Callback<String>,
    ) {
        try {
            val uri = Uri.parse(if (url.startsWith("http")) url else "https://$url")
            requestWaterMarkUrl(uri.scheme + "://" + uri.authority + uri.path, object : Callback<WaterMarkUrl> {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    callback.onError(errorCode, errorMsg)
                }

                override fun onSuccess(t: WaterMarkUrl?) {
                    callback.onSuccess(t?.waterMarkUrl)
                }

            })
        } catch (e: Exception) {
            callback.onError(-1, e.message ?: "")
        }
    }

    // videoUrl is passed on as is; only its last path segment is used, so a query string does not
    // change the lookup.
    fun getNoWatermarkUrlFromVideoDownloadUrl(
        videoUrl: String,
        callback: Callback<String>,
    ) {
        try {
            requestWaterMarkUrl(videoUrl, object : Callback<WaterMarkUrl> {
                override fun onSuccess(t: WaterMarkUrl?) {
                    try {
                        callback.onSuccess(t!!.noWaterMarkUrl)
                    } catch (e: Exception) {
                        callback.onError(-1, e.message ?: "")
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    callback.onError(errorCode, errorMsg)
                }

            })
        } catch (e: Exception) {
            callback.onError(-1, e.message ?: "")
        }
    }

    private fun parseVideoUrl(html: String): String {
        return try {
            html.split("\"video\":{\"urls\":[\"")[1].split("\"],").get(0)
        } catch (e: Exception) {
            ""
        }
    }

    // Returns the last path segment: "/@a/video/123" gives "123"; null input, a URI without a path
    // or a trailing slash give an empty string.
    private fun extractFileName(videoUrl: String?): String {
        if (videoUrl != null) {
            val uri = Uri.parse(videoUrl)
            uri?.path?.let {
                val index = it.lastIndexOf("/") + 1
                return it.substring(index, it.length)
            }
        }

        return ""
    }

    private fun requestWaterMarkUrl(videoUrl: String, callback: Callback<WaterMarkUrl>) {
        // The segment is both the cache key and the aweme_id of the request.
        val fileName = extractFileName(videoUrl)

        // A cache hit answers synchronously on the caller's thread; a miss answers later on an
        // OkHttp callback thread.
        if (waterMarkUrlCacheMap.containsKey(fileName)) {
            waterMarkUrlCacheMap[fileName]?.let {
                callback.onSuccess(it)
                getTikTokApilog(fileName, "cache")
            }
            return
        }

        val request: Request = Request.Builder()
            .url(getAwemeDetailUrl(fileName))
            .headers(buildHeaders())
            .build()
        client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call, e: IOException) {
                callback.onError(-1, e.message ?: "")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        val json = response.body()?.string()
                        val parsedJson = GsonUtil.fromJson(json, TikTokWaterMarkJSON::class.java)

                        // First URL of download_addr, then of play_addr, in WaterMarkUrl's
                        // constructor order. An empty url_list or a key absent from the JSON
                        // throws here and ends in onError with the HTTP status, e.g. 200.
                        val bean = WaterMarkUrl(
                            parsedJson.awemeDetail.video.downloadAddr.urlList[0],
                            parsedJson.awemeDetail.video.playAddr.urlList[0]
                        )

                        // Only fully parsed results are cached, so a failed lookup is requested
                        // again on the next call.
                        waterMarkUrlCacheMap[fileName] = bean
                        callback.onSuccess(bean)
                        getTikTokApilog(fileName, "request")
                        // Returning here keeps onError below from also being called.
                        return
                    } catch (e: Exception) {
                        //ignore
                    }
                }
                response.close()
                callback.onError(response.code(), "")
            }

        })
    }

    private fun getTikTokApilog(fileName: String, fromType: String) {
        val TAG = "parseWatermarkLess" + "-${fromType}"
        Log.d(TAG, "$fileName\n有水印: ${waterMarkUrlCacheMap[fileName]?.waterMarkUrl}\n无水印: ${waterMarkUrlCacheMap[fileName]?.noWaterMarkUrl}")
    }

    private fun buildHeaders(): Headers {
        val header: MutableMap<String, String> = HashMap()
        header["authority"] = "api-h2.tiktokv.com"
        header["x-ss-tc"] = "0"
        header["x-ss-req-ticket"] =
            System.currentTimeMillis().toString()
        header["sdk-version"] = "1"
        header["User-Agent"] =
            "com.ss.android.ugc.trill/494 (Linux; U; Android 9; en_US; MI 8; Build/PKQ1.180729.001; Cronet/58.0.2991.0)"
        return Headers.of(header)
    }

    private fun getAwemeDetailUrl(fileName: String): String {
        val aid = "1180"
        val idIID = "INSTALL_ID_PLACEHOLDER"
        val idDevice = "DEVICE_ID_PLACEHOLDER"
        val idOpenUDID = "OPENUDID_PLACEHOLDER"
        return buildAwemeDetailUrl(fileName, aid, idIID, idDevice, idOpenUDID)
    }

    private fun buildAwemeDetailUrl(
        fileName: String,
        id: String,
        idIID: String,
        idDevice: String,
        idOpenUDID: String,
    ): String {
        return MMKVManager.getInstance().getString(null, "KEY_TIKTOK_API_HOST", "https://api-h2.tiktokv.com/") + "aweme/v1/aweme/detail/?aweme_id=" + fileName + "&retry_type=no_retry" +
                "&mcc_mnc=&app_language=zh&language=zh&region=CN&sys_region=CN&carrier_region=&carrier_region_v2=" +
                "&timezone_offset=-18000&timezone_name=America%2FChicago&is_my_cn=1&fp=&pass-region=1&pass-route=1" +
                "&ac=wifi&channel=googleplay&aid=" + id + "&app_name=trill&version_code=494&device_platform=android" +
                "&ab_version=4.9.3&ssmix=a&manifest_version_code=494&update_version_code=4940&resolution=1080*1776" +
                "&dpi=480&iid=" + idIID + "&device_id=" + idDevice + "&device_type=MI+8&os_version=9&os_api=28" +
                "&device_brand=Xiaomi&openudid=" + idOpenUDID
    }
}
