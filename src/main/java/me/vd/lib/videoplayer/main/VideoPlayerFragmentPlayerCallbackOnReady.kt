/*
 * Adapts the shared companion player to the subtitle library's SubtitlePlayer, reporting zero
 * position, zero duration and not playing when no player exists.
 */
package me.vd.lib.videoplayer.main

import com.avery.subtitle.widget.SubtitlePlayer
import me.vd.lib.videoplayer.main.VideoPlayerFragment.Companion.player

class VideoPlayerFragmentPlayerCallbackOnReady : SubtitlePlayer {
    override val currentPosition : Long
        get() = player?.currentTime ?: 0

    override val totalDuration : Long
        get() = player?.totalTime ?: 0

    override val isPlaying : Boolean
        get() = player?.isPlaying ?: false
}
