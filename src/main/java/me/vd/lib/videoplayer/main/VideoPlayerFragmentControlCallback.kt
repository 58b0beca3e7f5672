/*
 * Turns player control events into actions on the hosting VideoPlayerFragment and the shared
 * companion player. It opens and closes choice dialogs, seeks relative to the current position,
 * steps to the previous or next item, switches screen orientation and forwards drag-seek gestures.
 * Dialog variants are chosen by orientation: landscape or PLAYER_STYLE_1 gets one kind and
 * portrait gets another. All state lives in the fragment and the static player. This class only
 * keeps the fragment reference. Several paths dereference fragmentManager or view with !!, so they
 * need an attached fragment with a view.
 */
package me.vd.lib.videoplayer.main

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import android.view.ViewStub
import android.widget.TextView

import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.videoplayer.R
import me.vd.lib.videoplayer.api.bean.MediaPlayItemInfo
import me.vd.lib.videoplayer.main.VideoPlayerFragment.Companion.player
import me.vd.lib.videoplayer.main.background.music.MusicService
import me.vd.lib.videoplayer.main.constant.Constant
import me.vd.lib.videoplayer.main.controller.control.call.IControlCallback
import me.vd.lib.videoplayer.main.dialog.MoreChooseDialogFragment
import me.vd.lib.videoplayer.main.dialog.MoreChooseDialogFragment2
import me.vd.lib.videoplayer.main.dialog.SingleChooseDialogFragment
import me.vd.lib.videoplayer.main.dialog.SingleChooseDialogFragment2
import me.vd.lib.videoplayer.main.dialog.SingleChooseDialogFragmentPortrait
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType

class VideoPlayerFragmentControlCallback(private val fragment: VideoPlayerFragment) : IControlCallback {

    /**
     * 显示弹框
     *
     * @param show 显示/关闭
     */
    override fun showDialog(dialogType: SingleChooseType, show: Boolean) {
        // When show is true a dialog is built. When it is false every single-choice variant is
        // dismissed instead.
        if (show) {
            //竖屏或者单行弹框
            val singleChooseCallback = ShowDialogCallback(this, dialogType)

            //单行弹框
            if (dialogType === SingleChooseType.SHARE) {
                // Share is only handled when a mediaShareCallback exists. With none, nothing is
                // shown and the method returns. A true result from onShowSharePanel skips the
                // built-in SingleChooseDialogFragment2.
                fragment.mediaShareCallback?.let { mediaShareCallback ->
                    if (mediaShareCallback.onShowSharePanel()) {
                        return
                    } else {
                        SingleChooseDialogFragment2.showDialog(
                            fragment.fragmentManager!!,
                            fragment.intentParser?.singleChooseCallback?.onCreateItem(
                                dialogType
                            ) ?: arrayListOf(),
                            singleChooseCallback,
                            fragment.view?.height
                        )
                        return
                    }
                }

                return
            }


            // Landscape or PLAYER_STYLE_1 uses SingleChooseDialogFragment. It receives the item
            // list as it is, possibly null. The other two calls fall back to an empty list.
            if (fragment.resources.configuration.orientation === Configuration.ORIENTATION_LANDSCAPE || fragment.playerType === MediaPlayerType.PLAYER_STYLE_1) {
                //横屏或者样式1全屏状态下，弹出二级弹框
                SingleChooseDialogFragment.showDialog(
                    fragment.fragmentManager!!,
                    fragment.intentParser?.singleChooseCallback?.onCreateItem(
                        dialogType
                    ),
                    singleChooseCallback,
                    fragment.view?.height
                )
            } else {
                SingleChooseDialogFragmentPortrait.showDialog(
                    fragment.fragmentManager!!,
                    fragment.intentParser?.singleChooseCallback?.onCreateItem(
                        dialogType
                    ) ?: arrayListOf(),
                    singleChooseCallback,
                    fragment.view?.height
                )
            }
        } else {
            //关闭弹框
            try {
                // Every variant is closed because any may be open. Failures are ignored,
                // including a detached fragment where the manager is null.
                SingleChooseDialogFragment.dismissDialog(fragment.fragmentManager!!)
                SingleChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
                SingleChooseDialogFragmentPortrait.dismissDialog(fragment.fragmentManager!!)
            } catch (e: Exception) {

            }
        }
    }


    /**
     * 更多
     *
     * @param show
     */
    override fun showMore(show: Boolean) {
        // Mirrors showDialog's orientation rule. Landscape or PLAYER_STYLE_1 opens
        // MoreChooseDialogFragment with the TEXT items. Portrait opens MoreChooseDialogFragment2
        // with the playing item info.
        if (show) {
            if (fragment.resources.configuration.orientation === Configuration.ORIENTATION_LANDSCAPE || fragment.playerType === MediaPlayerType.PLAYER_STYLE_1) {
                //横屏或者样式1全屏状态下，弹出二级弹框
                val showMoreChooseCallback = ShowMoreChooseCallback(fragment)
                MoreChooseDialogFragment.showDialog(
                    fragment.fragmentManager!!,
                    showMoreChooseCallback,
                    fragment.view?.height,
                    fragment.intentParser?.singleChooseCallback?.onCreateItem(SingleChooseType.TEXT) ?: arrayListOf(),
                    true,
                    fragment.playerType
                )
            } else {
                // A null playerType falls back to PLAYER_STYLE_1. The last argument is true only
                // when the TEXT item list is non-null and non-empty, so a null list and an empty
                // list both give false.
                val showMoreChooseCallback = ShowMoreChooseCallback2(fragment)
                //竖屏下弹框样式统一选择样式2
                MoreChooseDialogFragment2.showDialog(
                    fragment.playerType ?: MediaPlayerType.PLAYER_STYLE_1,
                    fragment.fragmentManager!!,
                    showMoreChooseCallback,
                    fragment.intentParser?.playingItemInfo ?: MediaPlayItemInfo(),
                    fragment.intentParser?.singleChooseCallback?.onCreateItem(SingleChooseType.TEXT)
                        .isNullOrEmpty().not()
                )
            }
        } else {
            //关闭
            MoreChooseDialogFragment2.dismissDialog(fragment.fragmentManager!!)
            MoreChooseDialogFragment.dismissDialog(fragment.fragmentManager!!)
        }
    }

    /**
     * 快退
     */
    override fun backward(time: Long) {
        // The target is the current position minus time, and no clamping happens here. For
        // example, at 5000 with time 10000 the target is -5000. When there is no player, seekTo is
        // not called at all.
        var newProgress = (player?.currentTime ?: 0L) - time
        player?.seekTo(newProgress, player?.isPlaying ?: false)
        fragment.log("backward $newProgress")
    }

    /**
     * 快进
     */
    override fun forward(time: Long) {
        var newProgress = (player?.currentTime ?: 0L) + time
        // The current playing state is passed along with the new position.
        player?.seekTo(newProgress, player?.isPlaying ?: false)
        fragment.log("forward $newProgress")
    }

    /**
     * 上一曲
     */
    override fun last() {
        // Writes the current position into the playing item's defaultProgress before player.last()
        // switches away. The logged value shows what was stored.
        fragment.intentParser?.playingItem?.defaultProgress = player?.currentTime
        player?.last()
        Log.d(
            "xxxxxx",
            "${fragment.intentParser?.playingItem?.defaultProgress}"
        )
    }

    /**
     * 下一曲
     */
    override fun next() {
        // Same bookkeeping as last(): the position is recorded on the item being left before
        // next() switches.
        fragment.intentParser?.playingItem?.defaultProgress = player?.currentTime
        player?.next()
        Log.d(
            "xxxxxx",
            "${fragment.intentParser?.playingItem?.defaultProgress}"
        )
    }

    /**
     * 横屏
     */
    override fun landscape() {
        // Sensor landscape is only requested while in portrait. In landscape the request is
        // skipped, but the guide check and log still run.
        if (fragment.resources.configuration.orientation === Configuration.ORIENTATION_PORTRAIT) {
            (fragment.internalActivity as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        //首次使用横屏旋转屏幕
        if (MMKVManager.getInstance().getBoolean(null, Constant.KEY_FIRST_USE_LANDSCAPE, true)) {
            // The guide stub is inflated only while the stored flag is true, and it defaults to
            // true when absent. Clearing the flag right after means the ViewStub is inflated at
            // most once.
            val inflate =
                fragment.view!!.findViewById<ViewStub>(R.id.viewStubGuide).inflate()
            val button = inflate.findViewById<TextView>(R.id.btnOK)
            button.setOnClickListener(
                LandscapeGuideClickListener(
                    inflate
                )
            )
            // The flag is written as soon as the guide is shown, not when btnOK is clicked. The
            // guide never reappears, however it is closed.
            MMKVManager.getInstance().put(null, Constant.KEY_FIRST_USE_LANDSCAPE, false)
        }

        fragment.log("landscape")
    }

    /**
     * 竖屏
     */
    override fun portrait() {
        // Sensor portrait is only requested while in landscape. Other orientations leave the
        // request untouched.
        if (fragment.resources.configuration.orientation === Configuration.ORIENTATION_LANDSCAPE) {
            (fragment.internalActivity as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        fragment.log("portrait")
    }

    /**
     * 返回视频
     */
    override fun returnVideo() {
        // Both background players in MusicService are closed before the video controls are made
        // visible again.
        MusicService.closeAudiePlayer(fragment.context)
        MusicService.closeBackPlayer(fragment.context)
        fragment.videoControlController?.toggleVisible(true)
    }

    /**
     * onBeforeDropSeek
     */
    override fun onBeforeDropSeek() {
        // Only this drag-seek callback adds an argument, passing true to the fragment. The other
        // two forward unchanged.
        fragment.onBeforeDropSeek(true)
    }

    /**
     * onDroppingSeek
     */
    override fun onDroppingSeek(progress: Long) {
        fragment.onDroppingSeek(progress)
    }

    /**
     * onAfterDropSeek
     */
    override fun onAfterDropSeek() {
        fragment.onAfterDropSeek()
    }
}
