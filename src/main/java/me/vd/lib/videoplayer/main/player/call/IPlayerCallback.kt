/*
 * Listener for a player's life cycle. MediaSystemPlayer calls onPrepare and onBuffStart while
 * loading, then onPrepared, onReady and, if playback starts, onStart; the other reports come as
 * they happen.
 */
package me.vd.lib.videoplayer.main.player.call

import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo

/** Player state reports. */
interface IPlayerCallback {
    fun onPrepare(mediaData: MediaFileInfo?)
    fun onPrepared(mediaData: MediaFileInfo?)
    fun onReady(mediaData: MediaFileInfo?, isReady: Boolean)
    fun onStart()
    fun onPause()
    fun onStop()
    fun onSeekTo(pos: Long)
    fun onBuffStart()
    fun onBuffEnded()
    fun onCompletion(mediaData: MediaFileInfo?)
    fun onNext()
    fun onLast()
    fun onError(error: String?)
    fun onVideoSizeChanged(mediaData: MediaFileInfo?)
    fun onPlaybackQualityChange(mediaData: String?)
}
