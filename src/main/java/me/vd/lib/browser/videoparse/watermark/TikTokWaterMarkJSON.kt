package me.vd.lib.browser.videoparse.watermark

import com.google.gson.annotations.SerializedName

/**
 * Maps only the nested keys the handler reads; Gson leaves an absent key null despite the non-null
 * types.
 */
data class TikTokWaterMarkJSON(
    @SerializedName("aweme_detail")
    val awemeDetail: AwemeDetail,
) {
    data class AwemeDetail(
        @SerializedName("video")
        val video: Video,
    ) {
        data class Video(
            @SerializedName("play_addr")
            val playAddr: Addr,
            @SerializedName("download_addr")
            val downloadAddr: Addr,
        ) {
            data class Addr(
                @SerializedName("url_list")
                val urlList: List<String>,
            )
        }
    }
}
