/*
 * Opens downloaded or local media from a list tap and finds a model's position by path. For video,
 * openMediaModel builds a playlist of completed video downloads from the given list. It then
 * starts VideoActivity at the tapped entry, or plays the file alone, and passes VideoActivity the
 * matched model and a label for the calling screen. indexOfMediaModel matches entries on
 * mediaLocalPath and falls back to 0.
 */
package video.downloaderbrowser.app

import android.content.Context
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.ui.activity.NewPrivateFolderActivity
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.file.browse.VideoActivity
import video.downloaderbrowser.app.home.search.download.DownloadActivity
import video.downloaderbrowser.app.util.getDownloadStatus

class AppInit {

    var enabled = false

    companion object {

        @JvmStatic
        fun openMediaModel(context: Context, model: MediaModel, list: List<MediaModel>) {
            // An empty list plays the tapped path alone and sets neither the model nor the source
            // label.
            if (list.isNullOrEmpty()) {
                VideoActivity.startPlayback(context, model.mediaLocalPath ?: "")
            } else {
                var index = -1
                var tappedModel: MediaModel? = null
                val videoList = mutableListOf<String>()
                // Only videos with STATUS_COMPLETED join the playlist, so index counts within the
                // filtered list: for [audio, done A, unfinished B, done C] with C tapped,
                // videoList is [A, C] and index is 1.
                for (mediaModel in list) {
                    if (mediaModel.mediaType == "TYPE_MEDIA_VIDEO") {
                        val status = mediaModel.getDownloadStatus()
                        if (status == AbstractDownloadTask.STATUS_COMPLETED) {
                            videoList.add(mediaModel.mediaLocalPath ?: "")
                            if (mediaModel.mediaLocalPath == model.mediaLocalPath) {
                                // There is no break, so if several entries share the tapped path,
                                // the last one wins.
                                index = videoList.lastIndex
                                tappedModel = mediaModel
                            }
                        }
                    }
                }
                // If the tapped file is not in the filtered playlist, it plays alone and tappedModel
                // stays null.
                if(index >= 0) {
                    VideoActivity.startPlaylistPlayback(
                        context,
                        videoList.toTypedArray<String>(),
                        index
                    )
                } else {
                    VideoActivity.startPlayback(context, model.mediaLocalPath ?: "")
                }
                VideoActivity.setMediaModel(tappedModel)
                // Any other context type leaves the shared path unset.
                if (context is MainActivity){
                    VideoActivity.setSharedVideoPath(context.getCurrentFileTabName())
                }else if (context is DownloadActivity){
                    VideoActivity.setSharedVideoPath("download_page")
                }else if (context is NewPrivateFolderActivity){
                    VideoActivity.setSharedVideoPath("newPrivateFolderActivity")
                }
            }
        }

        @JvmStatic
        fun indexOfMediaModel(list: List<MediaModel>, model: MediaModel?): Int {
            // Starting at 0 means an empty list, a null model or no match all return 0, the same
            // as a match at the first entry; the break keeps the first match.
            var index = 0
            if (list?.isNotEmpty() == true && model != null) {
                for ((tmpIndex, media) in list.withIndex()) {
                    if (media.mediaLocalPath == model.mediaLocalPath) {
                        index = tmpIndex
                        break
                    }
                }
            }
            return index
        }

        @JvmStatic
        fun initVddt() {
            VDDTUtil.init()
        }

    }

}
