/*
 * Declares a player contract whose read-only properties expose the media info, render view,
 * optional intent parser, nullable state and repeat mode, play status and times, while its methods
 * drive playback from prepare through start, pause, seek and destroy.
 */
package me.vd.lib.videoplayer.main.player

import android.view.View
import me.vd.lib.videoplayer.main.player.call.IPlayerCallback
import me.vd.lib.videoplayer.main.player.intent.MediaIntentParser
import me.vd.lib.videoplayer.main.player.mode.MediaFileInfo

interface IPlayer {
    val mediaFileInfo: MediaFileInfo

    val renderView: View

    val intentParser: MediaIntentParser?

    val currentState: Int?

    val repeatMode: Int?

    val isPlaying: Boolean

    val currentTime: Long

    val totalTime: Long

    /**
     * Declared as a nullable var, so callers can attach or clear the callback at any time.
     */
    var playCallBack: IPlayerCallback?

    fun setRenderView(renderView: View)

    fun setIntentParser(intentParser: MediaIntentParser)

    fun prepare(mediaFileInfo: MediaFileInfo)

    fun start()

    fun pause()

    fun next()

    fun last()

    fun stop()

    fun destroy()

    fun notifyCallBackAgain()

    fun seekTo(duration: Long, autoPlay: Boolean)

    fun resume()

}
