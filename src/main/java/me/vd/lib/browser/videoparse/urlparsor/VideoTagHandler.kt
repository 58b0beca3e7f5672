/*
 * Converts a VideoTagInfo into LocalVideoInfo entries returned directly, with a nested listener
 * for separately reported size results.
 */
package me.vd.lib.browser.videoparse.urlparsor

interface VideoTagHandler {
    fun getHandlerName(): String?

    fun handleVideoTag(videoTagInfo: VideoTagInfo?, onVideoSizeParsedListener: OnVideoSizeParsedListener?): List<LocalVideoInfo>?

    fun isByUserClick(): Boolean

    interface OnVideoSizeParsedListener {
        fun onVideoSizeParsed(videoInfo: LocalVideoInfo?)
    }
}
