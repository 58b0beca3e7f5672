/*
 * Handles picks from the more-options dialog by index. Index 0 toggles the MusicService audio
 * player, 1 hands the current media to picture-in-picture through an EventBus event, and 2 toggles
 * background playback. Caption clicks open the text chooser. The on/off state lives in the
 * MusicService flags and on the fragment; this class stores nothing.
 */
package me.vd.lib.videoplayer.main

import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.dialog.MoreChooseCallback
import me.vd.lib.videoplayer.main.dialog.MoreChooseEventType
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType
import me.vd.lib.videoplayer.utils.MediaLogUtil
import me.vd.lib.videoplayer.utils.MoreChsPlayEvent

import org.greenrobot.eventbus.EventBus

/**
 * Description: 更多选项弹窗的回调
 */
class ShowMoreChooseCallback(private val fragment: VideoPlayerFragment) : MoreChooseCallback {
    override fun onChooseItem(which: Int) {
        when (which) {
            // The isAudioPlayer flag decides whether this click starts or closes the audio player,
            // so repeated clicks alternate. The controls' visibility is toggled afterwards in
            // either case.
            0 -> {
                //点击声音
                if (!MusicService.isAudioPlayer) {
                    MusicService.startAudioPlayer(fragment.context)
                } else {
                    MusicService.closeAudiePlayer(fragment.context)
                }
                fragment.videoControlController?.toggleVisible()
            }
            1 -> {
                //点击画中画
                MusicService.closeAudiePlayer(fragment.context)
                MusicService.closeBackPlayer(fragment.context)
                // The event carries the current position and speed so picture-in-picture can
                // continue from there; progress is null when no player exists.
                EventBus.getDefault().post(
                        MoreChsPlayEvent(
                                MoreChooseEventType.PIP_SHOW,
                                mediaId = fragment.playingMediaInfo.mediaId,
                                mediaUrl = fragment.playingMediaInfo.mediaUrl,
                                mediaHeader = fragment.playingMediaInfo.mediaHeaders,
                                progress = VideoPlayerFragment.player?.currentTime,
                                speed = fragment.playingMediaInfo.speedRate,
                                cover = fragment.playingMediaInfo.cover,
                                mediaName = fragment.playingMediaInfo.mediaName,
                                author = fragment.playingMediaInfo.author
                        )
                )
            }
            // Same toggle pattern as case 0, keyed on needBackPlayer. Any index other than 0, 1 or
            // 2 has no effect.
            2 -> {
                //点击后台播放
                if (!MusicService.needBackPlayer) MusicService.startBackPlayer(fragment.context)
                else MusicService.closeBackPlayer(fragment.context)
                fragment.videoControlController?.toggleVisible()
            }
        }
    }

    /**
     * Opens the TEXT single-choice dialog, then reports the click through the UIEventClicker hook,
     * which is skipped when null.
     */
    override fun handleClickCaption() {
        fragment.videoControlController?.showSingleDialog(SingleChooseType.TEXT, true)
        MediaLogUtil.UIEventClicker?.showTimedText()
    }
}
