/*
 * Joins seek and system-touch notifications with single-tap and double-tap callbacks for the video
 * panel.
 */
package me.vd.lib.videoplayer.main.controller.touch.call

import me.vd.lib.videoplayer.main.notify.IMediaSeekNotify
import me.vd.lib.videoplayer.main.notify.ITouchSystemExecute

/**
 * 视频面板的触摸事件
 */
interface IVideoTouchCallback : IMediaSeekNotify, ITouchSystemExecute {

    fun onSingleTap()

    fun onDoubleTap()
}
