/*
 * Pairs one cover image URL with a nullable list of video entries.
 */
package me.vd.lib.browser.videoparse.urlparsor

data class VideoInfoWrapper (
        val videoImgUrl: String?,
        val videoInfos: List<LocalVideoInfo>?
)
