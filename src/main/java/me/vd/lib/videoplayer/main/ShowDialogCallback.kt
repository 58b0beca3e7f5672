/*
 * Passes a single-choice dialog's events on to the choice callback held by the shared player's
 * intent parser, and closes the dialog of its type through the control callback after a pick.
 */
package me.vd.lib.videoplayer.main

import me.vd.lib.videoplayer.api.bean.MediaCheckedData
import me.vd.lib.videoplayer.main.controller.control.call.IControlCallback
import me.vd.lib.videoplayer.main.dialog.SingleChooseCallback
import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType

/** Hands a single-choice dialog's pick to the playing list, then closes the dialog. */
class ShowDialogCallback(private val controlCallback: IControlCallback, private val type: SingleChooseType) : SingleChooseCallback {
    override fun onChooseItem(index: Int, item: MediaCheckedData) {
        // The pick goes through the static player. If there is no player, parser or callback, the
        // pick is dropped, but the dialog still closes.
        VideoPlayerFragment.player?.intentParser?.singleChooseCallback?.onChooseItem(index, item)
        controlCallback.showDialog(type, false)
    }

    /**
     * Returns null when the player, its parser or that callback is missing.
     */
    override fun onCreateItem(type: SingleChooseType) =
        VideoPlayerFragment.player?.intentParser?.singleChooseCallback?.onCreateItem(type)
}
