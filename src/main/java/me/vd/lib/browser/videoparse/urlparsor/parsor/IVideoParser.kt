/*
 * Declares what a video source parser must provide. Two URL checks decide whether it handles a
 * page or a config URL. The parse call returns its result at once and may report later changes
 * through the optional listener.
 */
package me.vd.lib.browser.videoparse.urlparsor.parsor

import me.vd.lib.browser.model.video.MultiVideoInfo

interface IVideoParser {
    /**
     * 当前页面地址是否是该视频源，
     */
    fun checkPageUrl(pageUrl: String): Boolean

    /**
     * 当前视频地址是否是该视频源
     */
    fun checkVideoUrl(videoInfoUrl: String): Boolean

    /**
     * 解析视频源信息，回调视频最终可播放地址和封面等信息，
     * 只解析不做下载或播放，
     */
    fun parseVideoUrl(pageUrl: String, videoInfoUrl: String, videoInfoUpdateListener: IVideoInfoUpdateListener?): MultiVideoInfo?

    interface IVideoInfoUpdateListener {
        /**
         * 可能会更新多次,
         */
        fun onVideoInfoUpdate(multiVideoInfo: MultiVideoInfo)
    }
}
