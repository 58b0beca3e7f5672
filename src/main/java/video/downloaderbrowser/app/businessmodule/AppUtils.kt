/*
 * Holds app-wide helpers in a companion object that also listens for the download service binding.
 * A successful bind rebuilds a cached media list from the current download tasks, and a failed
 * bind is ignored. The other helpers check whether the caller runs in the main process, whether a
 * package is installed, and read the app's label.
 */
package video.downloaderbrowser.app.businessmodule

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process

import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.CommonUtil

import video.downloaderbrowser.app.util.MediaFactory

/**
 *
 * [mediaList] 当前下载任务对应的媒体文件
 *
 */
class AppUtils {

    companion object : BrowserDownloadManager.OnServiceBindFinishListener {

        private val mainHandler: Handler = Handler(Looper.getMainLooper())
        private val mediaList = java.util.ArrayList<MediaModel>()

        override fun onBindSuccess() {
            refreshMediaList()
        }

        override fun onBindFailed() {

        }

        @Synchronized
        private fun refreshMediaList() {
            // Clearing before rebuilding keeps the list a snapshot of the current tasks.
            // Synchronization stops concurrent rebuilds from interleaving. A null download list
            // leaves it empty.
            val currentMedia = mediaList
            currentMedia.clear()
            val mediaFactory = MediaFactory()
            BrowserDownloadManager.getInstance()
                    .currentDownloadList
                    ?.forEach { it ->
                        val model = mediaFactory.createMediaModel(it)
                        currentMedia.add(model)
                    }
            // Releases the factory's retriever once all models are built and drops the reference.
            mediaFactory.retriever?.let {
                it.release()
                mediaFactory.retriever = null
            }
            GLog.d("listDownloadMedia size = ${mediaList.size}")

        }

        fun isMainProcess(context: Context): Boolean {
            val packageName = context.packageName
            val pid = Process.myPid()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var processName = ""
            // Matches this pid against the running processes. A null list or no match leaves the
            // name empty, so the check returns false.
            am.runningAppProcesses?.forEach { info ->
                if (info.pid == pid) processName = info.processName
            }
            // The default process carries the package name, so only that process passes.
            return packageName == processName
        }

        fun isPackageInstalled(context: Context, packagename: String): Boolean {
            // getPackageInfo throws when the package is missing, which is logged and mapped to
            // false.
            return try {
                context.packageManager.getPackageInfo(packagename, 0)
                true
            } catch (e: Exception) {
                GLog.e(CommonUtil.getCrashReport(e))
                false
            }

        }

        /**
         * 获取应用程序名称
         */
        @Synchronized
        fun getAppName(context: Context): String? {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(
                        context.packageName, 0
                )
                // A label set as a literal string rather than a resource has id 0. getString then
                // throws, and the method returns null.
                val labelRes = packageInfo.applicationInfo.labelRes
                return context.resources.getString(labelRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

    }

}
