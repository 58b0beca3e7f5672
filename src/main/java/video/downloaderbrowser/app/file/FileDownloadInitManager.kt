/*
 * Keeps in-memory lists of in-progress and finished download tasks, along with media models built
 * from them, and keeps those lists in step with download events. All state lives in the companion
 * object, which also acts as the download service's bind listener. initDownload must run first: it
 * loads the current tasks once the service is bound and registers a listener that moves tasks
 * between the lists as they are created, deleted or finished. Finished media is added to
 * FileManager's video, picture or audio lists and scanned into the system, and APKs are handed to
 * the installer. Change notifications are posted to the main thread through one Handler.
 */
package video.downloaderbrowser.app.file

import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import me.vd.lib.download.BrowserDownloadTask
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.core.GDownload
import me.vd.lib.download.listener.DownloadTaskListener
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.MediaFileImpl
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.log.glog.GLog

import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.player.MediaHelper
import video.downloaderbrowser.app.util.ApkInstallUtils
import video.downloaderbrowser.app.util.MediaFactory

class FileDownloadInitManager {

    // 单例管理方式
    companion object : BrowserDownloadManager.OnServiceBindFinishListener {

        /**
         * 最后一次初始化的时间
         */
        private var lastInitTime:Long = 0
        /**
         * 已完成的下载任务是否已从存储加载
         */
        private var completedLoaded = false
        /**
         * 媒体文件的创建工厂类
         */
        private val mediaFactory = MediaFactory()

        /**
         * 当前的下载任务列表
         */
        private val currentDownloadTasks = ArrayList<AbstractDownloadTask>()
        /**
         * 已完成的下载任务列表
         */
        private val completedDownloadTasks = ArrayList<AbstractDownloadTask>()

        /**
         * 当前的下载任务媒体列表
         */
        private val mediaModels = ArrayList<MediaModel>()

        /**
         * 已完成的下载任务媒体列表
         */
        private val completedMediaModels = ArrayList<MediaModel>()

        /**
         * 用来存放安装的apk列表
         */
        private val apkModels = ArrayList<MediaModel>()

        /**
         * 更新进度间隔（毫秒）
         */
        private const val progressUpdateIntervalMs = 600
        /**
         * 最后一次进度通知的时间
         */
        private var lastProgressUpdateTime = 0L

        /**
         * 主线程的Handler
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * 初始化下载管理
         */
        @Synchronized
        fun initDownload() {
            // Stored on every call; the failure callback compares the current time against it with
            // a two-minute window (1000 * 60 * 2 = 120000 ms).
            lastInitTime = System.currentTimeMillis()
            // 绑定下载服务
            if (!BrowserDownloadManager.getInstance().isBindSuccess) {
                // The current task list cannot be read until the service binds, so loading is
                // deferred to onBindSuccess.
                BrowserDownloadManager.getInstance().setOnServiceBindFinishListener(this)
            } else {
                reloadDownloadState()
            }
            // 注册下载监听器
            GDownload.registerDownloadTaskListener(object: DownloadTaskListener {
                /**
                 * 开始
                 */
                override fun onDownloadStart(downloadTask: AbstractDownloadTask) {
                    // Copies the task's totalBytes into its in-progress media model before
                    // listeners are told to redraw.
                    updateMediaSize(downloadTask)
                    notifyDownloadTaskChanged()
                }

                /**
                 * 下载失败
                 * @param errorCode 错误Code
                 * @param throwable 错误时的异常信息
                 */
                override fun onDownloadFailed(downloadTask: AbstractDownloadTask, errorCode: Int, msg: String?, throwable: Throwable?) {
                    GLog.e("onDownloadFailed url = ${downloadTask.downloadUrl}, error = ${throwable?.toString()}")
                    notifyDownloadTaskChanged()

                    // 初始化后2分钟内就失败的情况
                    val currentTime = System.currentTimeMillis()
                    if (lastInitTime > 0 && (currentTime - lastInitTime) < 1000 * 60 * 2) {
                    }
                }

                /**
                 * 暂停
                 */
                override fun onDownloadPaused(downloadTask: AbstractDownloadTask) {
                    notifyDownloadTaskChanged()
                }

                /**
                 * 删除
                 */
                override fun onDownloadDeleted(downloadTask: AbstractDownloadTask) {
                    // Deletion drops the task from both the current and completed lists, so a
                    // list-level change is sent rather than a per-item update.
                    removeDownloadTask(downloadTask)
                    notifyDownloadTaskListChanged()
                }

                /**
                 * 进度更新
                 */
                override fun onDownloadProgressUpdate(downloadTask: AbstractDownloadTask) {
                    val currentUpdateTime = System.currentTimeMillis()
                    // Allows one refresh per 600 ms across all tasks: with updates at 1000, 1300
                    // and 1600 ms, only 1000 and 1600 pass, since 1300 - 1000 = 300 is below the
                    // interval; updates from different tasks within 600 ms of each other are also
                    // skipped.
                    if (currentUpdateTime - lastProgressUpdateTime >= progressUpdateIntervalMs) {
                        updateMediaSize(downloadTask)
                        notifyDownloadTaskChanged()
                        // Only moved forward when a refresh passes, so skipped calls do not push
                        // the window on.
                        lastProgressUpdateTime = currentUpdateTime
                    }
                }

                /**
                 * 下载无效
                 */
                override fun onDownloadInvalid(downloadTask: AbstractDownloadTask) {
                    notifyDownloadTaskChanged()
                }

                /**
                 * 下载等待中
                 */
                override fun onDownloadWaiting(downloadTask: AbstractDownloadTask) {
                    notifyDownloadTaskChanged()
                }

                /**
                 * 下载完成
                 */
                override fun onDownloadComplete(downloadTask: AbstractDownloadTask) {
                    GLog.d("onDownloadComplete url = ${downloadTask.downloadUrl}")
                    // Must run before registering, because removeDownloadTask also deletes
                    // completed entries with the same id and would otherwise remove the task just
                    // added; it also returns the in-progress media model so it can be reused.
                    val mediaModel = removeDownloadTask(downloadTask)
                    registerDownloadedMedia(downloadTask, mediaModel)
                    notifyDownloadTaskListChanged()
                }


                /**
                 * 创建下载任务
                 */
                override fun onDownloadCreated(downloadTask: AbstractDownloadTask) {
                    GLog.d("onDownloadCreated url = ${downloadTask.downloadUrl}")
                    // The task is appended to the current list, and its new media model goes to
                    // the front of mediaModels.
                    addDownloadTask(downloadTask)
                    notifyDownloadTaskListChanged()
                }

            })
        }

        /**
         * 查找任务，先从当前的下载任务中查找，如果没找到，就从下载完成的任务中查找
         */
        @Synchronized
        fun findTaskByPath(path: String?): AbstractDownloadTask? {
            if (path.isNullOrEmpty()) return null
            // The in-progress list is searched first, so if a path appears in both lists the
            // current task wins; a null or empty path returns null without searching.
            return currentDownloadTasks.find { task ->
                task.destPath == path
            } ?: completedDownloadTasks.find { task ->
                task.destPath == path
            }
        }

        /**
         * 根据目标路径查找BrowserDownloadTaskModel
         */
        @Synchronized
        fun getBrowserDownloadTaskByPath(path: String?): BrowserDownloadTask? {
            if (path.isNullOrEmpty()) return null
            // Null when no task in either list has this destination path.
            return findTaskByPath(path)?.browserDownloadTaskModel
        }

        /**
         * 根据源URL查找BrowserDownloadTaskModel
         */
        @Synchronized
        fun getBrowserDownloadTaskByUrl(url: String?): BrowserDownloadTask? {
            if (url.isNullOrEmpty()) return null
            return findTaskByUrl(url)?.browserDownloadTaskModel
        }

        /**
         * 根据源URL查询任务
         */
        @Synchronized
        fun findTaskByUrl(url: String?): AbstractDownloadTask? {
            if (url.isNullOrEmpty()) return null
            // Matches on the model's source_url, not on downloadUrl, searching current tasks
            // before completed ones.
            return currentDownloadTasks.find { task ->
                task.browserDownloadTaskModel.source_url == url
            } ?: completedDownloadTasks.find { task ->
                task.browserDownloadTaskModel.source_url == url
            }
        }

        /**
         * 获取全部的下载任务列表
         */
        @Synchronized
        fun getAllDownloadTasks(): List<AbstractDownloadTask> {
            // Builds a new list with completed tasks first, then current ones, so callers cannot
            // change the stored lists through it.
            return completedDownloadTasks + currentDownloadTasks
        }

        /**
         * 当前或者暂停中的下载任务列表
         */
        @Synchronized
        fun getCurrentDownloadTaskList(): List<AbstractDownloadTask> {
            // Returns a snapshot copy, so callers can iterate while download events change the
            // list.
            return currentDownloadTasks.toList()
        }

        /**
         * 通知下载任务列表变更
         */
        @Synchronized
        fun notifyDownloadTaskListChanged() {
            // The runnable itself calls postMediaFileListChanged, which posts again, so
            // FileManager is notified two main-loop turns after this call.
            mainHandler.post(Runnable {
                postMediaFileListChanged(3)
            })
        }

        private fun postMediaFileListChanged(type: Int) {
            mainHandler.post(Runnable {
                // The type code is forwarded unchanged; registerDownloadedMedia passes 0, 1 or 2
                // alongside the video, picture and audio lists, and task list changes pass 3.
                FileManager.getInstance().notifyMediaFileListChanged(type)
            })
        }

        /**
         * 添加下载任务
         */
        @Synchronized
        private fun addDownloadTask(downloadTask: AbstractDownloadTask) {
            currentDownloadTasks.add(downloadTask)
            val mediaModel = mediaFactory.createMediaModel(downloadTask)
            // Media models are inserted at the front while tasks are appended, so after several
            // creations the two lists run in opposite order; lookups match by id or url, never by
            // index.
            mediaModels.add(0, mediaModel)
        }

        /**
         * 删除下载任务
         */
        @Synchronized
        private fun removeDownloadTask(downloadTask: AbstractDownloadTask): MediaModel? {
            currentDownloadTasks.remove(downloadTask)
            // 删除媒体列表
            val mediaId = downloadTask.browserDownloadTaskModel.id.toString()
            completedDownloadTasks.removeAll { it.browserDownloadTaskModel.id == downloadTask.browserDownloadTaskModel.id }
            completedMediaModels.removeAll { it.mediaId == mediaId }
            // Only the in-progress model is returned; a completed model with the same id is
            // dropped, and null means no in-progress model existed.
            mediaModels.find { it.mediaId == mediaId }?.let {
                mediaModels.remove(it)
                return it
            }
            return null
        }

        /**
         * 获取下载中的媒体列表
         */
        @Synchronized
        fun getMediaModelList(): List<MediaModel> {
            return mediaModels.toList()
        }

        @Synchronized
        fun getApkModels(): List<MediaModel> = apkModels.toList()

        @Synchronized
        fun loadCompletedMedia(forceRefresh:Boolean = false): ArrayList<MediaModel> {
            // The first call, or a forced one, empties both completed lists so that they are
            // reloaded from the manager below.
            if (forceRefresh || !completedLoaded) {
                completedDownloadTasks.clear()
                completedMediaModels.clear()
                completedLoaded = true
            }
            // A reload happens whenever the completed task list is empty, so even without forcing,
            // a list emptied by deletions is read again from the manager.
            if (completedDownloadTasks.isEmpty()) {
                // 按时间排序查询
                val tasks = BrowserDownloadManager.getInstance().getCompletedDownloadTaskList(1)
                completedDownloadTasks.addAll(tasks)
                completedDownloadTasks.forEach { task ->
                    val mediaModel = mediaFactory.createMediaModel(task)
                    if (mediaModel is VideoModel) {
                        // The duration comes from the stored total_time; when that is zero or
                        // negative, the file is probed with MediaHelper.getDuration.
                        mediaModel.videoPlayTime = task.browserDownloadTaskModel?.total_time ?: 0
                        if (mediaModel.videoPlayTime <= 0) {
                            mediaModel.videoPlayTime = MediaHelper.getDuration(mediaModel.mediaLocalPath)
                        }
                    }
                    completedMediaModels.add(mediaModel)
                }
            }
            // Returns the internal list itself, not a copy, so changes made by the caller alter
            // the stored completed media.
            return completedMediaModels
        }

        /**
         * 将下载完成的媒体文件加入列表并扫描到系统
         */
        @Synchronized
        fun registerDownloadedMedia(downloadTask: AbstractDownloadTask, mediaModel: MediaModel?) {
            completedDownloadTasks.add(downloadTask)

            // A model taken from the in-progress list is reused with the final path and size and
            // then filled with metadata; without one, a fresh model is built from the task.
            val finalMediaModel = mediaModel?.apply {
                mediaLocalPath = downloadTask.destPath
                mediaSize = downloadTask.totalBytes
                mediaFactory.fillMediaMetadata(this)
            } ?: mediaFactory.createMediaModel(downloadTask)
            completedMediaModels.add(finalMediaModel)

            // Only video, picture and audio models are added to FileManager lists, each at index 0
            // so the newest comes first; other types are kept only in completedMediaModels.
            when (finalMediaModel) {
                is VideoModel -> {
                    GLog.d("video play time = ${finalMediaModel.videoPlayTime}")
                    FileManager.getInstance().listVideo.add(0, finalMediaModel)
                    postMediaFileListChanged(0)

                }
                is PictureModel -> {
                    FileManager.getInstance().listPicture.add(0, finalMediaModel)
                    postMediaFileListChanged(1)
                }
                is AudioModel -> {
                    GLog.d("audio play time = ${finalMediaModel.audioPlayTime}")
                    FileManager.getInstance().listAudio.add(0, finalMediaModel)
                    postMediaFileListChanged(2)
                }
            }
            // 扫描媒体文件到系统
            MediaFileImpl().scanFile(*arrayOf(finalMediaModel.mediaLocalPath!!))

            // 自动安装APK
            if (finalMediaModel.mediaName?.endsWith(".apk") == true) {
                // Matched by file name suffix; the model is recorded in apkModels and the
                // installer is started with the current top activity as context, so that activity
                // must exist and be an AppCompatActivity.
                apkModels.add(finalMediaModel)
                // 弹出安装
                // apk for installtion
                val apkPath = finalMediaModel.mediaLocalPath
                val context = VDApplication.topActivity as AppCompatActivity
                ApkInstallUtils.installApk(apkPath, context)
            }
        }

        /**
         * 下载服务绑定成功
         */
        @Synchronized
        override fun onBindSuccess() {
            reloadDownloadState()
        }

        /**
         * 重新加载当前的下载任务及其媒体列表
         */
        @Synchronized
        private fun reloadDownloadState() {
            currentDownloadTasks.clear()
            mediaModels.clear()
            // A null list from the manager is treated as empty, and both lists are cleared first
            // so that repeated binds do not duplicate tasks.
            currentDownloadTasks.addAll(BrowserDownloadManager.getInstance().currentDownloadList ?: ArrayList())
            // Media模型的初始化
            if (currentDownloadTasks.isNotEmpty()) {
                // Here media models follow task order, unlike addDownloadTask, which puts new
                // models first.
                mediaModels.addAll(currentDownloadTasks.map { mediaFactory.createMediaModel(it) })
            }
            GLog.d("listDownloadMedia size = ${mediaModels.size}")
            // Sent even when no tasks were loaded, so listeners redraw after every reload.
            notifyDownloadTaskListChanged()

        }

        private fun updateMediaSize(downloadTask: AbstractDownloadTask) {
            // Works on a snapshot, but its elements are the stored objects, so setting mediaSize
            // changes the stored model; only the first model whose url matches is updated.
            getMediaModelList().find { it.mediaUrl == downloadTask.downloadUrl }?.let {
                it.mediaSize = downloadTask.totalBytes
            }
        }

        /**
         * 下载任务的状态更新
         */
        fun notifyDownloadTaskChanged() {
            mainHandler.post(Runnable {
                // Not synchronized, since it only posts a runnable; each FileManager load listener
                // then receives onMediaFileDataUpdate(3) on the main thread.
                FileManager.getInstance().listLoadListener.forEach { listener ->
                    listener.onMediaFileDataUpdate(3)
                }
            })
        }

        override fun onBindFailed() {

        }
    }
}
