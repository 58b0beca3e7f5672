package me.vd.lib.audio.player.service.contentcatalogs

/** One audio file of the library; duration in ms. */
class MusicData(
    val mediaId: String,
    val title: String?,
    val album: String?,
    val artist: String?,
    val genre: String?,
    val duration: Long,
    val musicPath: String,
    val albumArtUri: String?
) {
    val mediaName: String? get() = title
}
