package me.vd.lib.videoplayer.main.player.audiofocuse

import android.media.AudioManager
import me.vd.lib.videoplayer.main.VideoPlayerFragment

class PlayerAudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Ducking is ignored; playback continues unchanged.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
            }

            // Transient and permanent loss behave alike: pause only an existing, playing player.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (VideoPlayerFragment.player != null && VideoPlayerFragment.player!!.isPlaying) {
                VideoPlayerFragment.player?.pause()
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                if (VideoPlayerFragment.player == null || !VideoPlayerFragment.player!!.isPlaying) return
                VideoPlayerFragment.player?.pause()
            }

            // Gain calls start() on any existing player that is not playing; no record is kept of
            // whether focus loss caused the pause.
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (VideoPlayerFragment.player == null || VideoPlayerFragment.player!!.isPlaying) return
                VideoPlayerFragment.player?.start()
            }

            else -> {}
        }
    }
}
