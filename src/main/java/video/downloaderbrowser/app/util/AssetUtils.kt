package video.downloaderbrowser.app.util

import android.content.Context

/** Reads an asset file as UTF-8 text. */
object AssetUtils {
    @JvmStatic
    fun readAssetAsString(context: Context, name: String): String = try {
        context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        ""
    }
}
