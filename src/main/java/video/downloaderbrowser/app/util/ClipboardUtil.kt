// Reads the primary clip as text.
package video.downloaderbrowser.app.util

import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    @JvmStatic
    fun getClipboardText(context: Context?): String {
        // A null context or a missing clipboard service gives an empty string.
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return ""
        val clip = cm.primaryClip
        if (clip == null || clip.itemCount == 0) return ""
        // coerceToText also turns URI or intent items into text; a null result becomes an empty
        // string.
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }
}
