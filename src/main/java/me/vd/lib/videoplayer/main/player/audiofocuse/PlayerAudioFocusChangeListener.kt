/*
 * Pauses and restarts the shared VideoPlayerFragment.player when audio focus changes. A private
 * flag records whether a focus loss caused the pause, so a later gain restarts only that pause and
 * never one made elsewhere.
 */
package me.vd.lib.videoplayer.main.player.audiofocuse

import android.media.AudioManager
import me.vd.lib.videoplayer.main.VideoPlayerFragment

class PlayerAudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
    private var pausedByFocusLoss = false

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Ducking is ignored; playback continues unchanged.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // True only if a player exists and is playing, so a transient loss on an idle
                // player leaves nothing to resume.
                pausedByFocusLoss = VideoPlayerFragment.player?.isPlaying == true
                if (pausedByFocusLoss) VideoPlayerFragment.player?.pause()
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                // Cleared first, so an early return on a missing or idle player leaves no resume
                // pending.
                pausedByFocusLoss = false
                if (VideoPlayerFragment.player == null || !VideoPlayerFragment.player!!.isPlaying) return
                VideoPlayerFragment.player?.pause()
                pausedByFocusLoss = true
            }

            // Gain calls start() on an existing player that is not playing, only when focus loss
            // caused the pause.
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!pausedByFocusLoss) return
                pausedByFocusLoss = false
                if (VideoPlayerFragment.player == null || VideoPlayerFragment.player!!.isPlaying) return
                VideoPlayerFragment.player?.start()
            }

            else -> {}
        }
    }
}
