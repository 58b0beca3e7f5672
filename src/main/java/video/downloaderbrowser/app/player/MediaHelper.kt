/*
 * Reads a media file's duration in milliseconds through MediaMetadataRetriever, giving 0 for a
 * null or blank path.
 */
package video.downloaderbrowser.app.player

import android.media.MediaMetadataRetriever

object MediaHelper {

    private var enabled: Boolean = false

    @JvmStatic
    fun isEnabled(): Boolean {
        return enabled
    }

    @JvmStatic
    fun getDuration(path: String?): Long {
        return if (path.isNullOrBlank()) {
            0
        } else {
            val mmr = MediaMetadataRetriever()
            // Stays "0" when setDataSource fails or no duration is found, so the method returns 0
            // instead of throwing.
            var end = "0"
            try {
                mmr.setDataSource(path)
                end = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
            } catch (e: Exception) {
            }
            mmr.release()
            end.toLong()
        }
    }

}
