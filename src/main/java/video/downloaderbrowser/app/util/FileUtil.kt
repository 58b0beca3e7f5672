/*
 * Loads a JSON document by name, preferring a copy in the app's internal files directory and
 * falling back to the bundled asset of the same name, then parses it into the given type.
 */
package video.downloaderbrowser.app.util

import android.content.Context

import java.io.File
import java.lang.reflect.Type

import me.vd.lib.log.glog.GLog
import me.vd.lib.site.center.util.TextUtil

object FileUtil {

     @JvmStatic
     fun loadJsonFromFileOrAsset(context: Context, fileName: String, type: Type): Any? {
        var content = ""
        val file = File(context.filesDir.toString() + File.separator + fileName)
        if (file.exists()) {
            try {
                // A read failure leaves content empty, so the asset is used instead.
                content = FileUtils.readFileAsString(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
                GLog.d("$fileName get from file  $content")
        }

        if (TextUtil.isNull(content)) {
            content = AssetUtils.readAssetAsString(context, fileName)
                GLog.d("$fileName get from asset $content")
        }

        if (!TextUtil.isNull(content)) {
            return try {
                GLog.d("$fileName init success $content")
                GsonUtils.fromJson<Any>(content, type)
            } catch (e: Exception) {
                GLog.e("$fileName init ", e)
                // Malformed JSON yields null instead of an exception.
                null
            }
        }
        return null
    }
}
