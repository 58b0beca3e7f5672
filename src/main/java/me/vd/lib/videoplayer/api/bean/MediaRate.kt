package me.vd.lib.videoplayer.api.bean

/** A playback speed with its label. */
class MediaRate(label: String, val rate: Float) : MediaCheckedData(label) {
    fun checked(): MediaRate = apply { checked = true }
}
