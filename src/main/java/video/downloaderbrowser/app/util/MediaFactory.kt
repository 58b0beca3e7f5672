/*
 * Builds media models for downloaded files, either from a download task or from a file on disk.
 * Both createMediaModel and initFromFile first set the basic fields, then hand off to
 * fillMediaMetadata. That method reads album and duration through a shared MediaMetadataRetriever,
 * or reads image size from EXIF tags for pictures.
 */
package video.downloaderbrowser.app.util

import android.media.ExifInterface
import android.media.MediaMetadataRetriever

import java.io.File

import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.download.model.task.HLSDownloadTask
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.TimeUtil

import video.downloaderbrowser.app.file.FileDownloadInitManager

class MediaFactory {

    /**
     * Created on first use by fillMediaMetadata and kept for later calls, so one factory reuses a
     * single retriever.
     */
    var retriever: MediaMetadataRetriever? = null

    fun createMediaModel(task: AbstractDownloadTask): MediaModel {
        // Audio downloads get an AudioModel; video, HLS and any unknown type get a VideoModel.
        val model = when (task.browserDownloadTaskModel.download_type) {
            BrowserDownloadManager.TYPE_VIDEO -> VideoModel()
            BrowserDownloadManager.TYPE_AUDIO -> AudioModel()
            BrowserDownloadManager.TYPE_HLS -> VideoModel()
            else -> VideoModel()
        }
        if (task is HLSDownloadTask && model is VideoModel) {
            model.isHLSVideo = true;
        }
        model.fillFromDownloadTask(task)
        // The result is ignored, so a missing file or unreadable metadata still yields a model
        // that carries only the task fields.
        fillMediaMetadata(model)
        return model
    }

    fun fillMediaMetadata(model: MediaModel): Boolean {
        if (retriever == null) {
            retriever = MediaMetadataRetriever();
        }
        val retriever = retriever!!
        val file = File(model.mediaLocalPath)
        if (file.exists().not()) return false
        try {
            if (model.mediaType == "TYPE_MEDIA_VIDEO") {
                retriever.setDataSource(file.absolutePath)
                model.mediaAlbum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) ?: ""
                if (model is VideoModel) {
                    // The duration string is in milliseconds; if the key is absent, the !! throws
                    // and the catch below turns this into a false return.
                    model.videoPlayTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                }
            } else if (model.mediaType == "TYPE_MEDIA_PICTURE") {
                val exif = ExifInterface(file.absolutePath)
                if (model is PictureModel) {
                    // EXIF stores height under TAG_IMAGE_LENGTH; a missing or non-numeric tag
                    // throws and ends in the catch.
                    model.width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)!!.toInt()
                    model.height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)!!.toInt()
                }
            } else if (model.mediaType == "TYPE_MEDIA_AUDIO") {
                retriever.setDataSource(file.absolutePath)
                model.mediaAlbum = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) ?: ""
                if (model is AudioModel) {
                    model.audioPlayTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                }
            }
            return true
        } catch (e: Exception) {
            GLog.d(e.toString())
        }
        return false
    }

    private fun getAudioAlbum(model: MediaModel): String {
        // Looks up the stored task by local path first, then by source URL, and returns its
        // audio_album or an empty string.
        var audioAlbum = FileDownloadInitManager.getBrowserDownloadTaskByPath(model.mediaLocalPath)?.audio_album
        if (audioAlbum == null) audioAlbum = FileDownloadInitManager.getBrowserDownloadTaskByUrl(model.mediaUrl)?.audio_album
        if (audioAlbum == null) audioAlbum = ""
        return audioAlbum
    }

    fun initFromFile(model: MediaModel, file: File): Boolean {
        // The id is the current time in milliseconds, so two models made in the same millisecond
        // share an id.
        model.mediaId = System.currentTimeMillis().toString()
        model.mediaSize = file.length()
        model.mediaName = file.name
        // Uses the parent folder name as album; fillMediaMetadata may later replace it for video
        // and audio files.
        model.mediaAlbum = file.parentFile!!.name
        model.mediaLocalPath = file.path
        model.mediaCreateTime = file.lastModified()
        model.mediaCreateTime = TimeUtil.correctTime(model.mediaCreateTime ?: 0)
        model.thumbnailUrl = getAudioAlbum(model)
        return fillMediaMetadata(model)
    }
}
