/*
 * Computes the default floating-window rectangle in pixels. For example, 1080×2340 at density 3
 * gives width 648, height 364, margin 48 and Rect(384, 1688, 1032, 2052).
 */
package me.vd.lib.videoplayer.main.player.view.windowmanager

import android.content.Context
import android.graphics.Rect

/** Where the floating window opens: bottom right, 16:9, 60% of the narrow screen side. */
object PIPLocationUtils {
    @JvmStatic
    fun getDefaultLocation(context: Context): Rect {
        val dm = context.resources.displayMetrics
        val width = minOf(dm.widthPixels, dm.heightPixels) * 3 / 5
        val height = width * 9 / 16
        val margin = (16 * dm.density).toInt()
        val left = dm.widthPixels - width - margin
        val top = dm.heightPixels - height - margin * 6
        return Rect(left, top, left + width, top + height)
    }
}
