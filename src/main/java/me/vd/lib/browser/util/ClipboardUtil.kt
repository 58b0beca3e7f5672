package me.vd.lib.browser.util

import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    /** The first item of the clipboard as text, or "" when there is none. */
    @JvmStatic
    fun getCopyString(ctx: Context): String {
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return ""
        val clip = cm.primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        return clip.getItemAt(0).coerceToText(ctx)?.toString()?.trim() ?: ""
    }
}
