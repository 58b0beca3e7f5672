/*
 * Acts as the app-wide entry point for browser downloads: it keeps a snapshot of the download
 * service's task list and registers a task listener. It also validates and starts new downloads.
 * init should run first, since it loads the list or defers loading until the service bind
 * succeeds. A download request takes this path: the Headers overload parses size and type and
 * checks memory. The second overload then builds DownloadData, rejects duplicates and storage
 * problems with a toast, and starts the task while counting it in MMKV. The context from the
 * latest start call is shared by the toasts and the completion callback.
 */
package me.vd.lib.browser.download

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import me.dt.libbase.json.GsonUtil
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.R
import me.vd.lib.browser.base.LocalApi
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.core.GDownload
import me.vd.lib.download.db.BrowserDownloadTaskDBManager
import me.vd.lib.download.listener.DownloadTaskListener
import me.vd.lib.download.model.DownloadData
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.store.StorageManager
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.StringUtils
import me.vd.lib.vdutils.utils.TextUtil
import me.vd.lib.vdutils.utils.ToastUtil
import okhttp3.Headers

/**
 * Implements the bind listener so the task list can still be loaded when the service was not yet
 * bound at init.
 */
class DownloadManager private constructor() :
    BrowserDownloadManager.OnServiceBindFinishListener {

    var listener: DownloadListener? = null
    /**
     * Replaced as a whole on each load; nothing in this class updates it between loads.
     */
    val listDownloadTask = ArrayList<AbstractDownloadTask>()

    companion object {
        // Created on first access under a lock, so concurrent first callers share one instance.
        val instance: DownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DownloadManager()
        }
    }

    /**
     * Set by each Headers-based start call and kept afterwards; until it is set, completion
     * callbacks do nothing.
     */
    var context: Context? = null

    fun init() {
        if (BrowserDownloadManager.getInstance().isBindSuccess()) {
            loadDownloadTasks()
        } else {
            BrowserDownloadManager.getInstance().setOnServiceBindFinishListener(this)
        }
        initDownloadListener(downloadTaskListener)
    }

    /**
     * Synchronized because it can run from init or from the bind callback; clearing first stops a
     * repeated load from duplicating entries.
     */
    @Synchronized private fun loadDownloadTasks() {
        listDownloadTask.clear()
        val downloadList = BrowserDownloadManager.getInstance().getCurrentDownloadList()
        listDownloadTask.addAll(downloadList)
        GLog.d("listDownloadMedia size = ${listDownloadTask.size}")
    }

    fun startDownloadTask(
        context: Context,
        downloadUrl: String,
        fileName: String,
        websiteUrl: String,
        headers: Headers,
        tag: String = "",
        coverUrl: String = "",
        downloadHeaderString: Map<String, String> = emptyMap()
    ) {
        this.context = context
        // Header lookup ignores case, and an absent header yields null; the content type then
        // falls back to an empty string below.
        val contentLengthString = headers.get("Content-Length")
        val contentType = headers.get("Content-Type")
        val contentLength =
            StorageManager.getInstance().parseContentLength(contentLengthString)
        // Runs before anything is built, so on a shortage the user only sees a toast and no task
        // exists.
        if (!DeviceUtil.isMemoryEnought(contentLength)) {
            ToastUtil.showMsg(context, context.getString(R.string.tip_not_enough_storage))
            return
        }
        // The whole header block goes on as text, one "name: value" line per header.
        val downloadHeaders = headers.toString()
        // The overload takes fileName before downloadUrl, the reverse of this method, and the
        // arguments follow its order.
        startDownloadTask(
            context,
            fileName,
            downloadUrl,
            downloadHeaders,
            websiteUrl,
            contentLength,
            contentType ?: "",
            tag,
            coverUrl,
            downloadHeaderString
        )
    }

    fun startDownloadTask(
        context: Context,
        fileName: String,
        downloadUrl: String,
        headerString: String,
        websiteUrl: String,
        contentLength: Long,
        contentType: String,
        tag: String,
        coverUrl: String = "",
        downloadHeaderString: Map<String, String> = emptyMap(),
    ) {
        // The page's cookie is captured now from the WebView cookie store.
        val data = DownloadData(
            contentLength,
            limitFileName(fileName),
            downloadUrl,
            headerString,
            getCookieString(websiteUrl),
            websiteUrl
        )
        data.setContentType(contentType)
        data.setDownloadHeaders(downloadHeaderString)

        val downloadHeaders = data.getDownloadHeaders()
        // A non-empty explicit header map wins over the page cookie, which is dropped.
        if (downloadHeaders != null && downloadHeaders.isNotEmpty()) {
            data.setCookie(null)
        }

        // For example, tag "video" becomes {"SCENE":"video"}, while an empty tag stays "".
        val tagText: String
        if (TextUtil.isNull(tag)) {
            tagText = ""
        } else {
            val map: HashMap<String, String> =
                HashMap<String, String>()
            map.put("SCENE", tag)
            tagText = GsonUtil.toJson(map)
        }
        val downloadUrlTmp = data.getDownloadUrl()
        var canDownload = true
        // Duplicates are found by exact source URL, and only the first matching task is inspected.
        val isExist = BrowserDownloadTaskDBManager.getInstance()
            .isSourceUrlExist(downloadUrlTmp)
        // 对于已经存在的任务，判断文件是否存在
        if (isExist) {
            val task = BrowserDownloadTaskDBManager.getInstance()
                .getTasksWithSourceUrl(downloadUrlTmp)[0]
            // A completed task blocks a new download only while its file is still on disk; any
            // other status blocks it outright.
            if (task.download_status == AbstractDownloadTask.STATUS_COMPLETED) {
                // 文件删除了，任务存在，继续执行下载任务
                if (FileSizeUtil.isExist(task.dest_path)) {
                    canDownload = false
                    ToastUtil.showMsg(
                        this.context,
                        this.context?.getString(R.string.tip_download_file_is_already)
                    )
                }
            } else {
                canDownload = false
                ToastUtil.showMsg(
                    this.context,
                    this.context?.getString(R.string.tip_download_task_is_already)
                )
            }
        }
        // These checks run only when no duplicate blocked the request; a bad location is reported
        // in preference to low space.
        if (canDownload) {
            // 2. 存储位置是否有效
            val hasChecked =
                StorageManager.getInstance().hasSetStorageLocation()
            // 3. 判断手机空间是否足够
            val storeEnough =
                DeviceInfo.getInstance().checkStorageEnoughBool(data.getContentLength())
            if (!hasChecked) {
                ToastUtil.showMsg(
                    this.context,
                    this.context?.getString(R.string.tip_download_path_error)
                )
                canDownload = false
            } else if (!storeEnough) {
                ToastUtil.showMsg(
                    this.context,
                    this.context?.getString(R.string.tip_not_enough_storage)
                )
                canDownload = false
            }
        }
        if (canDownload) {
            // When createNewDownload returns null, nothing starts, no listener fires and the count
            // is unchanged.
            val downloadTask = BrowserDownloadManager.getInstance().createNewDownload(data)
            if (downloadTask != null) {
                downloadTask.tag = tagText
                if (StringUtils.isWebUrl(coverUrl)) {
                    downloadTask.setAudioAlbum(coverUrl)
                }
                // The listener hears about the download before the task starts.
                listener?.onStartDownload()
                downloadTask.start()

                // Increments the persisted counter that downloadCount reads, so a stored 4 becomes
                // 5.
                val count = MMKVManager.getInstance().getInt("KEY_DOWNLOAD_COUNT")
                MMKVManager.getInstance().put("KEY_DOWNLOAD_COUNT", count + 1)
            }
        }
    }

    /**
     * For example, a 100-character name keeps its first 80 characters, and any extension at the
     * end is cut off with the rest.
     */
    fun limitFileName(fileName: String): String {
        if (fileName.length > 80) {
            return fileName.substring(0, 80)
        }
        return fileName
    }

    val downloadCount: Int
        get() = MMKVManager.getInstance().getInt("KEY_DOWNLOAD_COUNT")

    /**
     * Returns the WebView cookies stored for the page URL as one string, or "" when there are
     * none.
     */
    fun getCookieString(websiteUrl: String): String {
        val cookieManager = CookieManager.getInstance()
        var cookieString: String?
        cookieString = cookieManager.getCookie(websiteUrl)
        if (cookieString == null) cookieString = ""
        return cookieString
    }

    fun initDownloadListener(listener: DownloadTaskListener) {
        GDownload.registerDownloadTaskListener(listener)
    }

    /**
     * Reached only when init found the service unbound and registered this listener.
     */
    override fun onBindSuccess() {
        loadDownloadTasks()
    }

    /**
     * The task list is left as it was.
     */
    override fun onBindFailed() {
    }

    /**
     * Only completion is acted on. It reports the task's original page URL through LocalApi using
     * the last stored context, and skips tasks without that URL.
     */
    private val downloadTaskListener: DownloadTaskListener = object : DownloadTaskListener {

        override fun onDownloadInvalid(downloadTask: AbstractDownloadTask?) {

        }

        override fun onDownloadCreated(downloadTask: AbstractDownloadTask?) {

        }

        override fun onDownloadStart(downloadTask: AbstractDownloadTask?) {

        }

        override fun onDownloadWaiting(downloadTask: AbstractDownloadTask?) {

        }

        override fun onDownloadPaused(downloadTask: AbstractDownloadTask?) {

        }

        override fun onDownloadFailed(
            downloadTask: AbstractDownloadTask?,
            taskIdToClear: Int,
            taskPathToClear: String?,
            e: Throwable?
        ) {

        }

        override fun onDownloadProgressUpdate(downloadTask: AbstractDownloadTask?) {

        }

        override fun onDownloadComplete(downloadTask: AbstractDownloadTask?) {
            Log.e("DownloadTaskListener", "onDownloadComplete")
            downloadTask?.origPageUrl?.let {
                if (context != null) {
                    LocalApi.onDownloadComplete(context!!, it)
                }
            }
        }

        override fun onDownloadDeleted(downloadTask: AbstractDownloadTask?) {

        }
    }

    /**
     * Called just before each accepted download starts, but not when a check rejects it or no task
     * is created.
     */
    interface DownloadListener {
        fun onStartDownload()
    }
}
