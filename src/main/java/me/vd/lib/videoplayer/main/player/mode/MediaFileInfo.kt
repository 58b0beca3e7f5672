package me.vd.lib.videoplayer.main.player.mode

/** What the player is given to play: source, headers, start position and speed. */
class MediaFileInfo(
    var mediaId: String? = null,
    var mediaUrl: String? = null,
    var mediaHeaders: Map<String, String>? = null,
    var progress: Long? = 0L,
    var speedRate: Float? = 1f,
    var cover: String? = null,
    var mediaName: String? = null,
    var author: String? = null
)
