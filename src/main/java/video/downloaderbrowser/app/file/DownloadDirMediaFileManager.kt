/*
 * Keeps an in-memory cache of media models, keyed by absolute path, for files under the audio,
 * video and general download directories. refreshMediaFiles walks those directories, builds models
 * only for paths not yet cached, drops entries whose paths were not seen, and returns the cache
 * newest first. deleteMediaFiles and removeMediaFiles take entries out of the same map, and every
 * public method is synchronized on this object.
 */
package video.downloaderbrowser.app.file

import java.io.File
import me.vd.lib.download.core.GDownload
import me.vd.lib.file.manager.manager.MediaFileImpl
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.VideoModel
import video.downloaderbrowser.app.util.MediaFactory

object DownloadDirMediaFileManager {
    /**
     * Keys are absolute paths as produced by collectFilePathsWithSuffix, so delete and remove only
     * match paths in that form.
     */
    private val mediaModels = mutableMapOf<String, MediaModel>()
    private val mediaFileImpl = MediaFileImpl()

    @Synchronized
    fun getAllDownloadDirMediaFile(): Collection<MediaModel> {
        val result = mediaModels.values.toMutableList()
        if (result.size > 1) {
            result.sortByDescending { it.mediaCreateTime }
        }
        return result
    }

    @Synchronized
    fun refreshMediaFiles(): Collection<MediaModel> {
        val mediaFactory = MediaFactory()
        val collectFilePathList = mutableListOf<String>()
        val keys = mutableSetOf<String>()
        var mediaModel: MediaModel?
        var file: File

        GDownload.getAudioDownloadPath().let { path -> collectFilePaths(path, collectFilePathList) }
        for (path in collectFilePathList) {
            // A cached path is kept as is and never read again, even if its file changed.
            if (!isCached(path)) {
                file = File(path)
                mediaModel = if (!file.exists()) null else {
                    // takeIf yields null when initFromFile fails, so an unreadable file stays
                    // uncached and is tried again on the next refresh.
                    AudioModel().takeIf { mediaFactory.initFromFile(it, file) }
                }
                if (mediaModel != null) {
                    mediaModels[path] = mediaModel
                }
            }
        }
        // Every listed path counts as present for the prune step, whether or not a model was built
        // for it.
        keys.addAll(collectFilePathList)
        collectFilePathList.clear()

        GDownload.getVideoDownloadPath().let { path -> collectFilePaths(path, collectFilePathList) }
        for (path in collectFilePathList) {
            if (!isCached(path)) {
                file = File(path)
                mediaModel = if (!file.exists()) null else {
                    VideoModel().takeIf { mediaFactory.initFromFile(it, file) }
                }
                if (mediaModel != null) {
                    mediaModels[path] = mediaModel
                }
            }
        }
        keys.addAll(collectFilePathList)
        collectFilePathList.clear()

        // Only .apk files are taken from the general download directory, tagged with a fixed media
        // type string.
        GDownload.getFileDownloadPath().let { path ->
            collectFilePathsWithSuffix(path, collectFilePathList, ".apk")
        }
        for (path in collectFilePathList) {
            if (!isCached(path)) {
                file = File(path)
                mediaModel = if (!file.exists()) null else {
                    MediaModel().apply { mediaType = "TYPE_MEDIA_APK" }
                        .takeIf { mediaFactory.initFromFile(it, file) }
                }
                if (mediaModel != null) {
                    mediaModels[path] = mediaModel
                }
            }
        }
        keys.addAll(collectFilePathList)

        // The retriever is released once, after all three scans, and the field is cleared.
        mediaFactory.retriever?.let {
            it.release()
            mediaFactory.retriever = null
        }

        // Drop cached entries whose files are no longer in the download directories
        val temp = mutableMapOf<String, MediaModel>()
        for ((key, value) in mediaModels) {
            if (keys.contains(key)) {
                temp[key] = value
            }
        }
        mediaModels.clear()
        mediaModels.putAll(temp)
        return getAllDownloadDirMediaFile()
    }

    @Synchronized
    fun deleteMediaFiles(filePaths: Collection<String>): List<MediaModel> {
        return mutableListOf<MediaModel>().apply {
            for (filePath in filePaths) {
                if (mediaModels.containsKey(filePath)) {
                    // The entry leaves the cache before deleteFile runs; a path given twice is
                    // found only once, so its model is returned once.
                    mediaModels.remove(filePath)!!.run {
                        mediaFileImpl.deleteFile(this)
                        add(this)
                    }
                }
            }
        }
    }

    @Synchronized
    fun removeMediaFiles(filePaths: Collection<String>): List<MediaModel> {
        return mutableListOf<MediaModel>().apply {
            for (filePath in filePaths) {
                if (mediaModels.containsKey(filePath)) {
                    // Only forgets the entry and leaves the file on disk, so the next refresh adds
                    // it back while it still exists.
                    add(mediaModels.remove(filePath)!!)
                }
            }
        }
    }

    private fun isCached(path: String) = mediaModels.containsKey(path)

    private fun collectFilePaths(path: String, collectFilePathList: MutableList<String>) {
        return collectFilePathsWithSuffix(path, collectFilePathList, "")
    }

    private fun collectFilePathsWithSuffix(path: String, collectFilePathList: MutableList<String>, suffix: String) {
        // listFiles returns null when the path is not a readable directory, so a missing directory
        // adds nothing.
        val files = File(path).listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                collectFilePathsWithSuffix(file.absolutePath, collectFilePathList, suffix)
            } else {
                file.absolutePath.run {
                    // Names ending in .temp are always skipped, and an empty suffix accepts all
                    // others; with suffix .apk, app.apk is kept but app.apk.temp is not.
                    if (!endsWith(".temp") && (suffix.isEmpty() || endsWith(suffix))) {
                        collectFilePathList.add(file.absolutePath)
                    }
                }
            }
        }
    }

}
