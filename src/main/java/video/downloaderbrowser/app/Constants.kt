/*
 * Computes absolute paths under the external storage root once, when the object is first used.
 */
package video.downloaderbrowser.app

import android.os.Environment
import java.io.File

/** App-wide paths. */
object Constants {
    @JvmField
    val DEVICE_ID_FILE: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + ".vdapp" + File.separator + "device_id"
    @JvmField
    val WHATSAPP_BASE_PATH: String = Environment.getExternalStorageDirectory().absolutePath + File.separator
    /**
     * The base path already ends with a separator, so the subfolder is appended directly.
     */
    @JvmField
    val WHATSAPP_DEFAULT_PATH: String = WHATSAPP_BASE_PATH + "WhatsApp/Media/.Statuses"
}
