@file:JvmName("AnalyseSPUtilKt")

package video.downloaderbrowser.app.attribute

import android.os.Handler
import android.os.Looper

const val packageTag = "analyse"
/**
 * Created on the main looper, so anything posted runs on the UI thread.
 */
var packageHandler = Handler(Looper.getMainLooper())
