/*
 * Lets a listener react to taps on the captions, playback speed, picture-in-picture, audio-only
 * and background-play entries; each call receives the MenuItem that was tapped.
 */
package me.vd.lib.videoplayer.main.dialog

interface MoreChooseCallback2 {
    fun handleClickCaptions(menuItem: MoreChooseDialogFragment2.MenuItem)

    fun handleClickPlaybackSpeed(menuItem: MoreChooseDialogFragment2.MenuItem)

    fun handleClickPip(menuItem: MoreChooseDialogFragment2.MenuItem)

    fun handleClickPlayAudioOnly(menuItem: MoreChooseDialogFragment2.MenuItem)

    fun handleClickBackgroundPlay(menuItem: MoreChooseDialogFragment2.MenuItem)
}
