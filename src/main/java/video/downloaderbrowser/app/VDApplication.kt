/*
 * Sets up the whole app when its process starts. It checks runtime permissions, then configures
 * logging, MMKV storage, download folders, routing, the file and browser libraries, the
 * attribution, ad and billing SDKs, and an EventBus subscription. Many steps compare the package
 * name with the current process name, so they run only in the main process. A GlobalIoManager
 * listener filters each DT event and sends it to Flurry and DTEvent. Lifecycle callbacks count
 * started activities to record app opens. The companion exposes the instance and shared config,
 * and its non-null accessors throw until onCreate has assigned the instance.
 */
package video.downloaderbrowser.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Log

import androidx.multidex.MultiDex

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.elrania.adcore.VideoInterstitialAdLib
import com.dt.client.android.analytics.DTEvent
import com.facebook.ads.AudienceNetworkAds
import com.flurry.android.FlurryAgent
import com.google.gson.reflect.TypeToken
import com.vd.apm.ApmMonitor
import com.vd.lib_pub_sdk.dt.DTProperty
import com.vd.lib_pub_sdk.dt.GlobalIoManager

import java.io.File
import java.util.Locale

import me.dt.libbase.json.GsonUtil
import me.dt.libbase.mmkv.MMKVManager
import me.vd.android.lib_router.Router
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.core.GDownload
import me.vd.lib.file.manager.ContextRef
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.http.HttpLib
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.vdutils.store.StorageManager
import me.vd.lib.vdutils.utils.CommonUtil
import me.vd.lib.vdutils.utils.TextUtil
import me.vd.lib.videoplayer.utils.MoreChsPlayEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import video.downloaderbrowser.app.ad.AppPremiumUtil
import video.downloaderbrowser.app.attribute.AnalyseSPUtil
import video.downloaderbrowser.app.attribute.SDKHelper4Adjust
import video.downloaderbrowser.app.businessmodule.ad.LocalAdManager
import video.downloaderbrowser.app.eventtrack.MapUtil
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.file.FileDownloadInitManager
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.GpLog
import video.downloaderbrowser.app.language.LanguageManager
import video.downloaderbrowser.app.language.LanguageUtil
import video.downloaderbrowser.app.model.ActivityStackModel
import video.downloaderbrowser.app.model.DeviceModel
import video.downloaderbrowser.app.model.vo.AppConfigVO
import video.downloaderbrowser.app.model.vo.SubscribeInfoVO
import video.downloaderbrowser.app.model.vo.TextConfigVO
import video.downloaderbrowser.app.player.MediaHelper
import video.downloaderbrowser.app.task.PageDefine
import video.downloaderbrowser.app.task.TaskDefine
import video.downloaderbrowser.app.thirdpart.igsdk.IGSdkInit
import video.downloaderbrowser.app.user.CurrentUserHelper
import video.downloaderbrowser.app.util.DeviceIdUtils
import video.downloaderbrowser.app.util.FileUtil
import video.downloaderbrowser.app.util.FileUtils
import video.downloaderbrowser.app.util.MediaPupMenuUtil
import video.downloaderbrowser.app.util.PermissionController

class VDApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Stays 0 until onCreate sets a fixed value; it is never read from the package manager.
     */
    var versionCode = 0 // 当前版本 versionCode

    /**
     * Counts started activities; onActivityStarted and onActivityStopped keep the count in step.
     */
    var activityStack: ActivityStackModel = ActivityStackModel()

    /**
     * Stays false until the end of onCreate, which reads the MMKV key "showDTToast".
     */
    var showDtToast: Boolean = false

    override fun onCreate() {
        super.onCreate()

        // Starts as true, so below Android M, where runtime permissions don't exist, the result is
        // always granted; otherwise the first missing permission sets false and ends the loop.
        var isPermissionGranted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = PermissionController.getPermissions()
            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false
                    break
                }
            }
        }
        PermissionController.setPermissionGranted(isPermissionGranted)

        val appInit = AppInit()
        versionCode = 2004

        // Must come before the log path on the GLog builder line, which dereferences instance with
        // !!; the companion getters also throw until this runs.
        instance = this

        // APM monitor setup
        val apmBuilder = ApmMonitor.newBuilder()
        apmBuilder.context = this
        apmBuilder.debug = false
        apmBuilder.context = applicationContext
        // Copies the builder's fields into the singleton's config instead of building it, so the
        // context stored is applicationContext, the builder's last assignment.
        val apmMonitor = ApmMonitor.Single.INSTANCE
        apmMonitor.debug = apmBuilder.debug
        apmMonitor.config.context = apmBuilder.context
        apmMonitor.config.params = apmBuilder.params

        appInit.enabled = false
        StorageManager.init(applicationContext)
        val builder = GLog.Builder()
        // Logs go to filesDir/log/ with the file prefix "DownloadPro", with debug output off.
        builder.logPath(instance!!.filesDir.absolutePath + File.separator + "log/").filePrefix("DownloadPro").debug(false).build()
        MMKVManager.getInstance()
        // MMKV must be ready before the reads of KEY_FILE_HOST, showDTToast and KEY_OPEN_TIME
        // later on.
        MMKVManager.init(applicationContext)
        StorageManager.init(applicationContext)

        GLog.d("ontext.filesDir.absolutePath = " + applicationContext.filesDir.absolutePath + ", StorageManager.getInstance().internalGoDapDirPath = " + StorageManager.getInstance().internalGoDapDirPath)

        // The second argument is true only when the package name equals the process name, that is,
        // in the main process.
        GDownload.initDownloadLib(applicationContext, applicationContext.packageName == CommonUtil.getCurProcessName(applicationContext))

        // init下载库属性
        GDownload.setVideoDownloadPath(applicationContext.filesDir.absolutePath + File.separator + "download" + File.separator + "video/")
        GDownload.setFileDownloadPath(applicationContext.filesDir.absolutePath + File.separator + "download" + File.separator + "picture/")
        GDownload.setAudioDownloadPath(applicationContext.filesDir.absolutePath + File.separator + "download" + File.separator + "audio/")

        // Creates the folders right after their paths are set, plus a cache folder beside them, so
        // later downloads find them in place.
        FileUtils.ensureDirectory(GDownload.getAudioDownloadPath());
        FileUtils.ensureDirectory(GDownload.getFileDownloadPath());
        FileUtils.ensureDirectory(GDownload.getVideoDownloadPath());
        FileUtils.ensureDirectory(applicationContext.filesDir.absolutePath + File.separator + "download" + File.separator + "cache/");

        // Everything in this block runs only in the main process; other processes skip routing,
        // HTTP, file and browser setup.
        if (applicationContext.packageName == CommonUtil.getCurProcessName(applicationContext)) {

            BrowserDownloadManager.getInstance().setAllowDownloadWithoutWifi(true);
            HttpLib.getInstance().setHttpClientFactory(AppInitHttpClientFactory())
            // Only reads the singleton; the value is discarded.
            LocalAdManager.instance

            // 路由初始化
            Router.task().injectPool(TaskDefine())
            // Registers the task and page definitions with the router; the page pool also receives
            // the application.
            Router.page().injectPool(PageDefine(), instance as Application);

            if (applicationContext.packageName == CommonUtil.getCurProcessName(applicationContext)) {
                ContextRef.getInstance().context = applicationContext
                GLog.d("current user = " + CurrentUserHelper.instance.getUserId());
                // The file host comes from the MMKV key KEY_FILE_HOST, and the literal default is
                // used when that key is absent.
                FileLibApi.instance.init(MMKVManager.getInstance().getString(null, "KEY_FILE_HOST", "https://files.example/vu/"))
                FileLibApi.instance.fileProviderAuth = "video.downloaderbrowser.app.fileProvider.vidnow.file"
                FileLibApi.instance.fileActionCallback = AppInitFileManagerCallback(appInit)
            }

            FileDownloadInitManager.initDownload()

            // 初始化浏览库
            GLog.d("initBrowser")
            if (applicationContext.packageName == CommonUtil.getCurProcessName(applicationContext)) {
                WebViewManager.getInstance().init(applicationContext)
                // ServicesLoader.load is called again for each use; when it finds no
                // BrowserLibApi, each ?. call skips its callback without failing.
                if (ServicesLoader.load(BrowserLibApi::class.java) != null) {
                    GLog.d("BrowserLibApi service = " + ServicesLoader.load(BrowserLibApi::class.java))
                }
                ServicesLoader.load(BrowserLibApi::class.java)?.setNavigationCallback(AppInitBrowserNavigationCallback())
                ServicesLoader.load(BrowserLibApi::class.java)?.setSettingCallback(AppInitBrowserSettingCallback())
                ServicesLoader.load(BrowserLibApi::class.java)?.setWebViewCallback(AppInitBrowserWebViewCallback())
                WebViewManager.getInstance().premiumUtil = AppPremiumUtil()
            }
        }

        // Created eagerly here; the deviceModel getter below rebuilds it if the shared field is
        // ever null.
        Companion.deviceModel = DeviceModel(this)

        // 初始化归因
        SDKHelper4Adjust.init(this, true)
        AnalyseSPUtil.isAdjustAdDone()

        //init language
        var lang = LanguageManager.instance.currentSelectLanguage
        // Only below Android 7.0 is the selected language applied at startup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// Android版本小于7.0，直接在初始化的时候设置

            LanguageUtil.changeAppLanguage(instance, lang)
        }

        IGSdkInit.init()

        // Without this registration the activity-start counting below never runs.
        registerActivityLifecycleCallbacks(this)

        MultiDex.install(this)

        AudienceNetworkAds.initialize(this)

        // 插屏广告lib初始化
        VideoInterstitialAdLib.getInstance()
        // 穿山甲
        val config: TTAdConfig = TTAdConfig.Builder()
            .appId("YOUR_TT_APP_ID")
            .appName("Downloader Pro")
            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
            .supportMultiProcess(false) //是否支持多进程，true支持
            .build()
        // Initialised with TextureView playback off, debug off and multi-process support off.
        TTAdSdk.init(this, config)

        if (applicationContext.packageName == CommonUtil.getCurProcessName(applicationContext)) {
            // onEvent below drops every event while VDDTUtil.initialized is false.
            AppInit.initVddt()
        }

        // Loaded from "subscribe_config" through FileUtil; the nullable cast lets subscribeInfo
        // stay null.
        subscribeInfo = FileUtil.loadJsonFromFileOrAsset(baseContext, "subscribe_config", object : TypeToken<SubscribeInfoVO?>() {}.type) as SubscribeInfoVO?

        initGPBilling()


        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // for DT event
        GlobalIoManager.instance.listener = object: GlobalIoManager.Listener{

            override val locale: Locale
                get() {
                    // Falls back to the system default when LanguageManager has no locale.
                    return LanguageManager.instance.getLocale() ?: Locale.getDefault()
                }

            override fun onEvent(eventName: String, property: DTProperty) {
                if(!VDDTUtil.initialized) {
                    GLog.e(" not init ${eventName}")
                    return
                }

                // Filters the property map: strings rejected by TextUtil.isNull, Ints equal to 0
                // and nulls are dropped, and other values are kept; for example {b:0, c:5, d:true,
                // e:null} becomes {c:5, d:true}.
                var rawMap = HashMap<String, Any?>()
                val resultMap = HashMap<String, Any?>()
                try {
                    rawMap.putAll(MapUtil.toMap(property))
                    for (s in rawMap.keys) {
                        val v = rawMap[s]
                        if (v is String) {
                            if (!TextUtil.isNull(v)) {
                                resultMap[s] = v
                            }
                            continue
                        }

                        if (v is Int) {
                            if (v != 0) {
                                resultMap[s] = v
                            }
                            continue
                        }

                        if (v != null) {
                            resultMap[s] = v
                        }
                    }
                } catch (e: Exception) {
                    // A failed conversion is only logged; the event is still sent with whatever
                    // was copied before the error.
                    GLog.e(e.toString())
                }

                val common = VDDTUtil.commonParams()
                // Flurry receives the common params and the filtered map built separately, before
                // the common params are merged into resultMap.
                val flurryEventPairs= VDDTUtil.buildEventParams(common, resultMap)
                FlurryAgent.logEvent(eventName, flurryEventPairs)


                // Common params overwrite same-named event keys before empty values are replaced
                // and the map goes to DTEvent.
                resultMap.putAll(common);
                VDDTUtil.replaceEmptyValues(resultMap);
                val category = VDDTUtil.category
                DTEvent.event(category, eventName, "", 0, resultMap)

                // Serialised only for the debug toast.
                val strEvent = GsonUtil.parseBeanToStr(resultMap)


                VDDTUtil.showDebugToast(eventName, strEvent)


            }

            override fun onMapEvent(eventName: String, map: Map<String, Any?>) {
                // Map events skip both the initialisation check and the filtering that onEvent
                // applies.
                VDDTUtil.onDT(eventName, map);
            }

        }

        showDtToast = MMKVManager.getInstance().getBoolean(null, "showDTToast", false)
    }

    //初始化 gp 计费
    fun initGPBilling() {
        // A user id of 0 is treated as no user, so billing stays uninitialised; calling this again
        // after login would initialise it.
        if (CurrentUserHelper.instance.getUserId() == 0L) {
            GLog.e( "initGPBilling error ,userID = 0");
            return;
        }

        GooglePlayBillingSdkUtil.init(this,
                "" + CurrentUserHelper.instance.getUserId(),
                DeviceIdUtils.getDeviceId(this),
                "video.downloaderbrowser.app",
                GpLog()
        )
    }

    /**
     * Lazily recreates the shared DeviceModel when it is null, so it never returns null.
     */
    val deviceModel: DeviceModel
        get() {
            if (Companion.deviceModel == null) {
                Companion.deviceModel = DeviceModel(this)
            }
            return Companion.deviceModel!!
        }

    fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        // !! throws when the package has no launch intent; the flags start a fresh task before the
        // current process kills itself.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only logs which IDataTracker implementation ServicesLoader finds.
        GLog.d("data tracker name = " + ServicesLoader.load(IDataTracker::class.java)?.javaClass?.name)
    }

    override fun onActivityStarted(activity: Activity) {
        activityStack.updateActivityName(activity.javaClass.name)
        // A count of 0 before the increment means the app is coming to the foreground, so
        // KEY_OPEN_TIME goes up by one, for example from 3 to 4. Switching between activities
        // doesn't count, because the next activity starts before the previous one stops.
        if (activityStack.startActivityCount == 0) {
            val openTime = MMKVManager.getInstance().getInt(null, "KEY_OPEN_TIME", 0)
            MMKVManager.getInstance().put(null, "KEY_OPEN_TIME", openTime + 1)
        }
        activityStack.plusStartCount()
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Balances plusStartCount so the count returns to 0 when no activity is visible.
        activityStack.reduceStartCount()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object {
        @JvmField
        var currentAppConfig: AppConfigVO? = null

        /**
         * Set only in onCreate; get, getInstance and getApplicationInstance all unwrap it with !!,
         * while getContext returns it nullable.
         */
        private var instance: VDApplication? = null

        private var deviceModel: DeviceModel? = null

        @JvmStatic
        var textConfig: TextConfigVO? = null

        @JvmStatic
        var subscribeInfo: SubscribeInfoVO? = null

        @JvmStatic
        fun get(): VDApplication {
            return instance!!
        }

        @JvmStatic
        fun getInstance(): VDApplication = instance!!

        @JvmStatic
        fun getApplicationInstance(): VDApplication = instance!!

        @JvmStatic
        fun getContext(): Application? {
            return instance
        }

        // created on first access
        @JvmStatic
        val appConfig: AppConfigVO
            get() {
                // Creates a default config and stores it in currentAppConfig, so later direct
                // reads of that field see the same object.
                if (currentAppConfig == null) {
                    currentAppConfig = AppConfigVO()
                }
                return currentAppConfig!!
            }

        @JvmStatic
        val adultUrls: List<String>
            get() = currentAppConfig?.adultURLs ?: ArrayList()

        @JvmStatic
        val topActivity: Activity?
            get() = Router.topActivity
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MoreChsPlayEvent?) {
        android.util.Log.d("MoreChooseEventBust", "application")
        // Does nothing when MediaHelper.isEnabled() is true; otherwise it opens MainActivity
        // before handling the menu action, and a null eventType leaves the run block without
        // handling it.
        if (MediaHelper.isEnabled()) return
        MainActivity.startActivity(instance!!)
        event?.run {
            MediaPupMenuUtil.handleMoreMenuEvent(this@VDApplication, eventType ?: return, mediaId, mediaUrl, progress)
        }
    }
}
