/*
 * Process-wide singleton that sets up the browser library's storage and downloads, holds the
 * host-provided callbacks, and lazily builds one shared, configured WebView. init must run before
 * other library code relies on db, the storage paths or the download engine. The getters fall back
 * to defaults when no setting callback is set.
 */
package me.vd.lib.browser.base

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.room.Room

import java.util.Locale

import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.api.NavigationCallback
import me.vd.lib.browser.api.SettingCallback
import me.vd.lib.browser.api.WebSiteModel
import me.vd.lib.browser.api.WebViewCallback
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.browser.listener.IPremiumUtil
import me.vd.lib.browser.model.db.VDDataBase
import me.vd.lib.browser.widget.MyWebView
import me.vd.lib.download.core.GDownload
import me.vd.lib.vdutils.store.StorageManager
import me.vd.lib.vdutils.utils.CommonUtil

class WebViewManager {
    companion object {
        /**
         * SYNCHRONIZED lazy creates the instance only once, even if several threads call
         * getInstance at the same time.
         */
        private val instanceLazy: Lazy<WebViewManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WebViewManager() }
        fun getInstance(): WebViewManager = instanceLazy.value
    }

    var context: Context? = null
    var db: VDDataBase? = null
    var premiumUtil: IPremiumUtil? = null

    //local api
    var localSettingCallback: SettingCallback? = null
    var localWebViewCallback: WebViewCallback? = null
    var localNavigationCallback: NavigationCallback? = null

    fun init(context: Context) {
        this.context = context
        // Destructive migration means a schema version change drops and recreates the dt-web
        // tables instead of migrating their rows.
        db = Room.databaseBuilder(context, VDDataBase::class.java, "dt-web")
            .fallbackToDestructiveMigration()
            .build()
        StorageManager.init(context)
        MMKVManager.getInstance()
        MMKVManager.init(context)
        // The second argument is true only when the current process name equals the package name,
        // that is, in the app's main process.
        GDownload.initDownloadLib(context, context.packageName == CommonUtil.getCurProcessName(context))
        // StorageManager.init above must run first, since these paths are built from its download
        // directory, with video, picture and audio subfolders.
        GDownload.setVideoDownloadPath(StorageManager.getInstance().downloadDirPath + "video/");
        GDownload.setFileDownloadPath(StorageManager.getInstance().downloadDirPath + "picture/");
        GDownload.setAudioDownloadPath(StorageManager.getInstance().downloadDirPath + "audio/");
        DownloadManager.instance.init()
    }

    fun getUserId(): Long = localSettingCallback?.onGetUserId() ?: 0L

    fun getLocale(): Locale = localSettingCallback?.onGetLanguageLocale() ?: Locale.getDefault()

    fun getAdultURLs(): List<String> = localSettingCallback?.onGetAdultWebSites() ?: arrayListOf()

    fun getListRecommendApp(): List<WebSiteModel> = localSettingCallback?.onGetRecommendWebSites() ?: arrayListOf()

    var webView: WebView? = null
        get() {
            // The WebView is built from the stored context on first read and then reused;
            // assigning null makes the next read build a fresh one.
            if (field == null) {
                field = MyWebView(context, null)
                field?.apply {
                    settings.apply {
                        javaScriptEnabled = true
                        javaScriptCanOpenWindowsAutomatically = true
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        setSupportZoom(true)
                        builtInZoomControls = true
                        displayZoomControls = false
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        allowContentAccess = true
                        loadsImagesAutomatically = true
                        defaultTextEncodingName = "utf-8"
                        setDomStorageEnabled(true)
                    }

                }
            }
            return field
        }
}
