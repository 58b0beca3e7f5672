/*
 * Declares the callbacks a video control panel fires for return, last and next, the more menu,
 * switching to landscape or portrait, forward or backward seeking by a time value, and showing or
 * hiding a single-choice dialog. It inherits the seek notifications of IMediaSeekNotify.
 */
package me.vd.lib.videoplayer.main.controller.control.call

import me.vd.lib.videoplayer.main.dialog.type.SingleChooseType
import me.vd.lib.videoplayer.main.notify.IMediaSeekNotify

/**
 * 控制管理通知
 */
interface IControlCallback: IMediaSeekNotify {
    fun returnVideo()

    fun last()

    fun next()

    fun showMore(show: Boolean)

    fun landscape()

    fun portrait()

    /**
     * 快进
     */
    fun forward(time : Long)

    /**
     * 快退
     */
    fun backward(time : Long)

    fun showDialog(dialogType: SingleChooseType, show: Boolean)

}
