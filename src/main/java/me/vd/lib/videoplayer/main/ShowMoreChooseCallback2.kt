/*
 * Handles taps on the second more-options dialog, where each menu item has its own handler. Each
 * handler acts on MusicService or on the fragment's video controller, reports the tap to the
 * optional UIEventClicker, and then dismisses the dialog. Dismissal uses the fragment's
 * fragmentManager, which must be non-null or the !! throws. The two toggle handlers also set the
 * tapped item's state, so the menu shows whether the mode is now on.
 */
package me.vd.lib.videoplayer.main

import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.dialog.MoreChooseCallback2
import me.vd.lib.videoplayer.main.dialog.MoreChooseDialogFragment2
import me.vd.lib.videoplayer.main.dialog.MoreChooseEventType
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType
import me.vd.lib.videoplayer.utils.MediaLogUtil
import me.vd.lib.videoplayer.utils.MoreChsPlayEvent

import org.greenrobot.eventbus.EventBus

class ShowMoreChooseCallback2(private val fragment: VideoPlayerFragment) : MoreChooseCallback2 {

    /**
     * Posts the same PIP_SHOW event as handleClickPip, but ignores which, closes no MusicService
     * mode and leaves the dialog open. Unlike the first callback's event, it omits mediaName and
     * author.
     */
    fun onChooseItem(which: Int) {
        EventBus.getDefault().post(
                MoreChsPlayEvent(
                        MoreChooseEventType.PIP_SHOW,
                        mediaId = fragment.playingMediaInfo.mediaId,
                        mediaUrl = fragment.playingMediaInfo.mediaUrl,
                        mediaHeader = fragment.playingMediaInfo.mediaHeaders,
                        progress = VideoPlayerFragment.player?.currentTime,
                        speed = fragment.playingMediaInfo.speedRate,
                        cover = fragment.playingMediaInfo.cover
                )
        )
    }


    /**
     * The audio-only and background players are closed first. The event then carries the id, URL,
     * headers, current position and speed, with position null when no player exists.
     */
    override fun handleClickPip(menuItem: MoreChooseDialogFragment2.MenuItem) {
        MusicService.closeAudiePlayer(fragment.context)
        MusicService.closeBackPlayer(fragment.context)
        EventBus.getDefault().post(
                MoreChsPlayEvent(
                        MoreChooseEventType.PIP_SHOW,
                        mediaId = fragment.playingMediaInfo.mediaId,
                        mediaUrl = fragment.playingMediaInfo.mediaUrl,
                        mediaHeader = fragment.playingMediaInfo.mediaHeaders,
                        progress = VideoPlayerFragment.player?.currentTime,
                        speed = fragment.playingMediaInfo.speedRate,
                        cover = fragment.playingMediaInfo.cover
                )
        )
        MediaLogUtil.UIEventClicker?.clickDialogPIP()
        MoreChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
    }

    /**
     * Opens the RATES single-choice dialog in place of this menu; the menu is dismissed only after
     * that request.
     */
    override fun handleClickPlaybackSpeed(menuItem: MoreChooseDialogFragment2.MenuItem) {
        fragment.videoControlController?.showSingleDialog(SingleChooseType.RATES, true)
        MediaLogUtil.UIEventClicker?.clickDialogRates()
        MoreChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
    }

    override fun handleClickCaptions(menuItem: MoreChooseDialogFragment2.MenuItem) {
        fragment.videoControlController?.showSingleDialog(SingleChooseType.TEXT, true)
        MediaLogUtil.UIEventClicker?.clickDialogCaptions()
        MoreChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
    }

    /**
     * needBackPlayer is read once before the toggle to choose the branch, and once after it for
     * the clicker, so the clicker gets whatever value the flag holds after the start or close
     * call.
     */
    override fun handleClickBackgroundPlay(menuItem: MoreChooseDialogFragment2.MenuItem) {
        //点击后台播放
        if (!MusicService.needBackPlayer) {
            MusicService.startBackPlayer(fragment.context)
            menuItem.state = MoreChooseDialogFragment2.STATE_ACTIVE
        } else {
            MusicService.closeBackPlayer(fragment.context)
            menuItem.state = MoreChooseDialogFragment2.STATE_NORMAL
        }
        MediaLogUtil.UIEventClicker?.clickDialogBackgroundPlay(MusicService.needBackPlayer)
        fragment.videoControlController?.toggleVisible(true)
        MoreChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
    }

    /**
     * Mirrors the background handler but is keyed on isAudioPlayer. The item is marked
     * STATE_ACTIVE when the player starts and STATE_NORMAL when it closes.
     */
    override fun handleClickPlayAudioOnly(menuItem: MoreChooseDialogFragment2.MenuItem) {
        //点击声音
        if (!MusicService.isAudioPlayer) {
            MusicService.startAudioPlayer(fragment.context)
            menuItem.state = MoreChooseDialogFragment2.STATE_ACTIVE
        } else {
            MusicService.closeAudiePlayer(fragment.context)
            menuItem.state = MoreChooseDialogFragment2.STATE_NORMAL
        }
        MediaLogUtil.UIEventClicker?.clickDialogPlayAudioOnly(MusicService.isAudioPlayer)
        fragment.videoControlController?.toggleVisible(true)
        MoreChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
    }
}
