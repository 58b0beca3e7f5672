/*
 * Mutable tag record; its strings start empty rather than null, and the handler starts null.
 */
package me.vd.lib.browser.videoparse.urlparsor

class VideoTagInfo {
    var id: String? = ""
    var owner: String? = ""
    var coverUrl: String? = ""
    var videoUrl: String? = ""
    var tagHandler: VideoTagHandler? = null
}
