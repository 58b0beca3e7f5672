/*
 * Puts a window into sticky immersive full-screen mode, with the status and navigation bars hidden
 * and the layout kept stable; a null window is ignored.
 */
package me.vd.lib.videoplayer.utils

import android.view.View
import android.view.Window

object MediaNavigationBarUtil {
    @Suppress("DEPRECATION")
    fun hideSystemUI(window: Window?) {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
