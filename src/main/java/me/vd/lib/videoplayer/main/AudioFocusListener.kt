/*
 * Pauses or resumes the player shared on VideoPlayerFragment when system audio focus changes. As
 * an object it holds no state of its own. Each branch reads the player again and does nothing when
 * it is null.
 */
package me.vd.lib.videoplayer.main

import android.media.AudioManager

object AudioFocusListener : AudioManager.OnAudioFocusChangeListener {

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // 可降低音量继续播放，不做处理
            }
            // Only a playing player is paused, so a player the user already paused stays as it is.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // 暂时失去焦点，暂停播放
                VideoPlayerFragment.player?.let {
                    if (it.isPlaying) {
                        VideoPlayerFragment.player?.pause()
                    }
                }
            }
            // Regaining focus starts any player that is not playing, including one the user paused
            // before focus was lost.
            AudioManager.AUDIOFOCUS_GAIN -> {
                // 获得音频焦点
                VideoPlayerFragment.player?.let {
                    if (!it.isPlaying) {
                        VideoPlayerFragment.player?.start()
                    }
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // 失去音频焦点，暂停播放
                VideoPlayerFragment.player?.let {
                    if (!it.isPlaying) {
                        // This return leaves onAudioFocusChange entirely, not just the let block.
                        return
                    }
                    VideoPlayerFragment.player?.pause()
                }
            }
        }
    }
}
