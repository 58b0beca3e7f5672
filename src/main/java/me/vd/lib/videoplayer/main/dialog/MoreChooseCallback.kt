package me.vd.lib.videoplayer.main.dialog

/**
 * The indices match MoreChooseDialogFragment's rows: play_audio 0, pipMode 1, background_play 2.
 */
interface MoreChooseCallback {

    /**
     * 点击了菜单项：0 - 仅音频，1 - 画中画，2 - 后台播放
     */
    fun onChooseItem(index: Int)

    /**
     * 点击了字幕
     */
    fun handleClickCaption()

}
