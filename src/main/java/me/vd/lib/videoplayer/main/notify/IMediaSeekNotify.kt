package me.vd.lib.videoplayer.main.notify

/** Drag-seek notifications: start, each move (target position in ms), end. */
interface IMediaSeekNotify {
    fun onBeforeDropSeek()

    fun onDroppingSeek(progress: Long)

    fun onAfterDropSeek()
}
