/*
 * Helpers for video files: one reads a file's duration in milliseconds from its metadata, the
 * other builds a file name from a title and a timestamp.
 */
package me.vd.lib.browser.util

import android.media.MediaMetadataRetriever

import java.io.IOException

import me.vd.lib.vdutils.utils.StringUtils
import me.vd.lib.vdutils.utils.TimeUtil

object MediaUtil {
    @Throws(IOException::class)
    fun getVideoDuration(filePath: String?): Long {
        if (filePath.isNullOrBlank()) {
            return 0
        }
        val retriever = MediaMetadataRetriever()
        // If setting the data source or reading the value throws, the string "0" is used, so an
        // unreadable file gives a duration of 0.
        val duration: String = try {
            retriever.setDataSource(filePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
            "0"
        }
        retriever.release()
        return duration.toLong()
    }

    fun onNameVideo(title: String): String {
        var name = StringUtils.generateValidFileName(title)
        // A title longer than 180 characters is cut to 180 before the underscore and timestamp
        // suffix are added.
        if (name.length > 180) {
            name = name.substring(0, 180)
        }
        return name + "_" + TimeUtil.getTimeFormatMMDDHHMMSS(System.currentTimeMillis())
    }
}
