package me.vd.lib.videoplayer.main.notify

/** Vertical drags on the panel: volume on the right half, brightness on the left (ratio 0..1). */
interface ITouchSystemExecute {
    fun onVolumeChanged(ratio: Float)

    fun onBrightnessChanged(ratio: Float)
}
