/*
 * Returns the display width or height in pixels from the context resources' display metrics.
 */
package me.vd.lib.videoplayer.utils

import android.content.Context

object MediaScreenUtils {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
