/*
 * Describes one video source; name and size are mutable after construction.
 */
package me.vd.lib.browser.videoparse.urlparsor

data class LocalVideoInfo (
    val videoUrl: String?,
    var videoName: String?,
    val videoDefinition: VideoDefinitionType?,
    var videoSize: Long
)
