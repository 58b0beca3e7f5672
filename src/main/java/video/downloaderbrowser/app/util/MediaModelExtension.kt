/*
 * Extension functions that tie a MediaModel to its download record. One copies a task's fields
 * into the model; the others look up the matching task or status by local path first and by source
 * URL second.
 */
package video.downloaderbrowser.app.util

import me.vd.lib.download.BrowserDownloadTask
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.vdutils.utils.TextUtil

import video.downloaderbrowser.app.file.FileDownloadInitManager

fun MediaModel.fillFromDownloadTask(task: AbstractDownloadTask) {

    val dlTask = task.browserDownloadTaskModel
    mediaId = dlTask.id.toString()
    mediaCreateTime = dlTask.create_date.time
    mediaSize = dlTask.bytes_total
    mediaName = dlTask.filename
    mediaLocalPath = dlTask.dest_path
    mediaUrl = dlTask.source_url
    // The album is the platform name derived from the page the media came from, not an album tag.
    mediaAlbum = VideoUtils.getPlatformName(dlTask.orig_page_url)
    originalWebUrl = dlTask.orig_page_url
    key = dlTask.key
    // Only video models take the task's audio_album as thumbnail, and only when it is not empty.
    if ("TYPE_MEDIA_VIDEO" == mediaType && !TextUtil.isNull(dlTask.audio_album)) thumbnailUrl = dlTask.audio_album
}

fun MediaModel.hasMediaUrl(): Boolean {
    return !TextUtil.isNull(mediaUrl)
}

// Falls back to status 4 when no matching task is found
fun MediaModel.getDownloadStatus(): Int? {
    return FileDownloadInitManager.getBrowserDownloadTaskByPath(mediaLocalPath)?.download_status
            ?: FileDownloadInitManager.getBrowserDownloadTaskByUrl(mediaUrl)?.download_status
            ?: AbstractDownloadTask.STATUS_COMPLETED
}

fun MediaModel.findDownloadTask(): AbstractDownloadTask? {
    // Searches FileDownloadInitManager's tasks, whereas the function below returns the
    // BrowserDownloadTask record.
    return FileDownloadInitManager.findTaskByPath(mediaLocalPath) ?: FileDownloadInitManager.findTaskByUrl(mediaUrl)
}

fun MediaModel.findBrowserDownloadTask(): BrowserDownloadTask? {
    return FileDownloadInitManager.getBrowserDownloadTaskByPath(mediaLocalPath) ?: FileDownloadInitManager.getBrowserDownloadTaskByUrl(mediaUrl)
}
