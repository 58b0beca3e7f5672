/*
 * Handles choices from the video player's more menu. A picture-in-picture show event is reported
 * through DTHelper, and a full-screen request for a local file reopens it in
 * MediaPlayerLocalActivity.
 */
package video.downloaderbrowser.app.util

import android.content.Context
import android.content.Intent

import com.vd.lib_pub_sdk.dt.DTHelper

import me.vd.lib.videoplayer.api.bean.MediaFileType
import me.vd.lib.videoplayer.main.VideoPlayerFragment
import me.vd.lib.videoplayer.main.dialog.MoreChooseEventType
import me.vd.lib.videoplayer.main.player.view.MediaPlayerType

import video.downloaderbrowser.app.player.MediaPlayerLocalActivity

object MediaPupMenuUtil {
    @JvmStatic
    fun handleMoreMenuEvent(context: Context, type: MoreChooseEventType, oldUrl: String?, fixUrl: String?, index: Long?) {
        when (type) {
            MoreChooseEventType.PIP_SHOW -> {
                DTHelper.reportMoviePlay(DTHelper.EVENT.usercenterFollowInstagram, oldUrl ?: "", 0L, "")
            }

            MoreChooseEventType.PIP_FULL -> {
                // Only URLs that start with the file schema, compared case-insensitively, open the
                // local player; remote URLs and null do nothing.
                if (fixUrl?.startsWith(MediaFileType.FILE.schema, true) == true) {
                    val intent = Intent(context, MediaPlayerLocalActivity::class.java)
                    // The start index comes from findPlayIndex, given the original URL and the
                    // index passed in.
                    intent.putExtra(
                        VideoPlayerFragment.EXTRA_FILE_INDEX,
                        MediaPlayerLocalActivity.findPlayIndex(oldUrl, index)
                    )
                    intent.putExtra(VideoPlayerFragment.EXTRA_PLAYER_TYPE, MediaPlayerType.PLAYER_STYLE_1)
                    intent.putExtra(VideoPlayerFragment.EXTRA_PLAYER_AUTO_PLAY, true)
                    // NEW_TASK is needed because context may not be an Activity, for example the
                    // application context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }

            else -> {

            }
        }
    }
}
