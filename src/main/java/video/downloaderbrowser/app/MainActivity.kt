/*
 * MainActivity is the app's main screen. It hosts a two-tab layout that swaps between a home
 * fragment and a file list fragment, and it shows prompts on resume: a rating dialog, a clipboard
 * URL prompt and a version check. It also sets up the video and interstitial ad strategies and
 * answers EventBus events from other screens. Receivers and the EventBus registration are added in
 * onCreate and removed in onDestroy. The media browser connection and lifecycle callbacks are
 * paired the same way in onResume and onPause. The resume prompts share hasShowResumeCheckDialog,
 * so a dialog shown in one step suppresses the version check and later resume rate checks.
 */
package video.downloaderbrowser.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction
import com.elrania.adcore.ad.scheme.watchvideo.InterstitialStrategyManager
import com.elrania.adcore.ad.scheme.watchvideo.VideoInterstitialConfig
import com.elrania.adcore.ad.scheme.watchvideo.VideoInterstitialStategyListener
import com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy
import com.elrania.adcore.utils.VideoInterstitialConfigManager
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils
import com.vd.lib_pub_sdk.dt.DTHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService
import me.vd.lib.appintro.AppIntroActivity
import me.vd.lib.appintro.CheckGotoSubscribePageEvent
import me.vd.lib.audio.player.event.FinishAudioPlayerEvent
import me.vd.lib.audio.player.ui.AudioActivityLauncher
import me.vd.lib.audio.player.ui.AudioView
import me.vd.lib.audio.player.ui.adapter.image.MusicImageHandle
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.browser.webview.WebviewActivity
import me.vd.lib.browser.webview.event.CloseWebviewEvent
import me.vd.lib.file.manager.eventbus.event.EditStateChangeEvent
import me.vd.lib.file.manager.eventbus.event.EmptyFileListClickEvent
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.ui.fragment.FileListFragment
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.DensityUtil
import me.vd.lib.vdutils.utils.UiUtils
import me.vd.lib.videoplayer.main.player.view.windowmanager.MediaPlayerWindowManager
import me.vd.lib.videoplayer.utils.MoreChsPlayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import video.downloaderbrowser.app.ad.ADManager
import video.downloaderbrowser.app.attribute.AdjustDone
import video.downloaderbrowser.app.attribute.AnalyseSPUtil
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.broadcast.LocaleBroadcast
import video.downloaderbrowser.app.broadcast.NetwordBroadcast
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.file.GP3FileListFragment
import video.downloaderbrowser.app.file.browse.player.music.AudioPlayer
import video.downloaderbrowser.app.gpbilling.GooglePlayBillingSdkUtil
import video.downloaderbrowser.app.gpbilling.SubscribeShortIntroActivity
import video.downloaderbrowser.app.home.HomeFragment
import video.downloaderbrowser.app.http.ApiManager
import video.downloaderbrowser.app.http.BaseObserver
import video.downloaderbrowser.app.model.vo.TextConfigVO
import video.downloaderbrowser.app.model.vo.VersionVo
import video.downloaderbrowser.app.update.VersionApi
import video.downloaderbrowser.app.update.VersionCallback
import video.downloaderbrowser.app.update.VersionHelper
import video.downloaderbrowser.app.util.ClipboardUtil
import video.downloaderbrowser.app.util.MediaPupMenuUtil
import video.downloaderbrowser.app.util.OnPermissionCallback
import video.downloaderbrowser.app.util.PermissionController
import video.downloaderbrowser.app.watermark.WatermarkHandleActivity
import video.downloaderbrowser.app.widget.HomeTabLayout
import video.downloaderbrowser.app.widget.dialog.FindTikTokVideoUrlDialog
import video.downloaderbrowser.app.widget.dialog.HomeMenuDialog
import video.downloaderbrowser.app.widget.dialog.RateDialog
import video.downloaderbrowser.app.widget.dialog.TipDialog

class MainActivity : BaseActivity() {
    /**
     * Both fragments are created lazily by showTab. After the activity is recreated, onCreate
     * re-binds them from the FragmentManager by tag.
     */
    private var homeFragment: HomeFragment? = null
    private var fileListFragment: FileListFragment? = null

    /**
     * The clipboard dialog is kept so that onDestroy can dismiss it.
     */
    private var clipDialog: AlertDialog? = null

    private var tikTokUrlDialog: FindTikTokVideoUrlDialog? = null

    /**
     * Set before the request is sent, so repeated onResume calls start at most one version request
     * per activity instance.
     */
    private var hasCheckVersionUpdate = false
    /**
     * Enables showRateDialog. onStart sets it from the previous activity's name, and onBackPressed
     * forces it to true.
     */
    private var shouldCheckRate = false
    /**
     * checkOnResume resets this at the start of each resume cycle. The rate or clipboard dialog
     * sets it when shown. checkVersionUpdate and its response bail out while it is true.
     */
    private var hasShowResumeCheckDialog: Boolean = false

    /**
     * Set only when CheckGotoSubscribePageEvent opens the premium guide, so the later AdjustDone
     * handler does not show it a second time.
     */
    private var hasShowPremiumGuidePage: Boolean = false
    /**
     * Set after the first CheckGotoSubscribePageEvent is handled, whether or not the guide was
     * shown. AdjustDone acts only once this is true.
     */
    private var hasCheckFirstPremiumGuide: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 动态注册网络状态监听
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, intentFilter)
        // 动态注册语言变化监听广播
        val languageFilter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        registerReceiver(localeReceiver, languageFilter)
        // The layout must be inflated before initViews, because initViews uses the synthetic view
        // references from activity_main.
        setContentView(R.layout.activity_main)
        initViews()

        // On recreation the FragmentManager has already restored the fragments, so they are found
        // by tag. Otherwise showTab would add a second copy on top.
        if (savedInstanceState != null) {
            //To prevent duplicate rebuild
            homeFragment = supportFragmentManager.findFragmentByTag(TAG_HOME) as? HomeFragment
            fileListFragment = supportFragmentManager.findFragmentByTag(TAG_FILE) as? FileListFragment
        }

        // Runs after initViews, so the tab listener that forwards positions to showTab is already
        // installed.
        homeTabLayout.selectTab(0)

        GLog.d("country = ${VDApplication.get().deviceModel?.country}")

        // The text config is fetched only while the process-wide cache is empty. The subscriber
        // runs on the main thread and stores the result back into VDApplication.textConfig.
        if (VDApplication.textConfig == null) {

            var language = VDApplication.get().deviceModel.language

            // An unknown country is sent as an empty string rather than null.
            ApiManager.getOkHttpApi().getTextConfig(
                VDApplication.get().deviceModel?.country ?: "",
                2004,
                language,
                4
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<TextConfigVO>(this) {
                    override fun onSuccess(data: TextConfigVO) {
                        VDApplication.textConfig = data
                    }
                })
        }

        PermissionController.checkPermissions()
        // The same check runs again in onResume. The hasCheckVersionUpdate flag keeps it to one
        // request.
        checkVersionUpdate()

        EventBus.getDefault().register(this)
        // The intro screen is launched on every creation of this activity, including recreation.
        AppIntroActivity.startActivity(this, true, true)

        initAdsForPro()
        mediaPlayerWindowManager = MediaPlayerWindowManager(this)
    }

    /**
     * The rate check is armed only when returning from the web view or the local media player. The
     * previous activity's name is matched by substring.
     */
    override fun onStart() {
        super.onStart()

        // when onStart may check visited activity to fill rate popUp
        val lastActivityChName = VDApplication.get()
            .activityStack.preActivityName
        // The match is by substring on the previous activity's name, so any name containing
        // WebviewActivity or MediaPlayerLocalActivity enables the rate check.
        shouldCheckRate = if (lastActivityChName.contains("WebviewActivity")) {
            true
        } else lastActivityChName.contains("MediaPlayerLocalActivity")
    }

    override fun onResume() {
        super.onResume()
        // The connection is created in initViews. It is connected here and disconnected in
        // onPause, so media callbacks only reach the music bar while the activity is in the
        // foreground.
        val mediaConnection = musicView.mediaBrowserConnection
        mediaConnection?.connect()

        VDApplication.get().registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        checkVersionUpdate()

        checkOnResume()
    }

    /**
     * Starts each resume cycle by clearing the shared dialog flag. The rating dialog is tried
     * first on the main thread, then after a 500 ms delay the clipboard is checked. Both UI steps
     * are wrapped in Dispatchers.Main so they touch views on the main thread whatever dispatcher
     * the coroutine starts on.
     */
    private fun checkOnResume() {
        hasShowResumeCheckDialog = false

        launch {//启动协程

            withContext(Dispatchers.Main) {
                //可以在这里检查评分弹窗
                showRateDialog(true)
            }

            delay(500)
            withContext(Dispatchers.Main) {
                //可以在这里检查剪切板
                GLog.d("showClipDialog")
                showClipDialog()
            }
        }
    }

    /**
     * When called from a resume, it stops if a resume dialog was already shown. Otherwise it needs
     * shouldCheckRate and RateDialog.shouldShowRateDialog(). Show time and count are recorded
     * before the dialog opens. Setting the shared flag here also blocks checkVersionUpdate until
     * the next checkOnResume resets it.
     */
    private fun showRateDialog(isResume: Boolean) {

        if (isResume) {
            if (hasShowResumeCheckDialog) {
                GLog.d("checkRate hasShowResumeCheckDialog true")
                return
            }
        }
        if (shouldCheckRate) {
            if (RateDialog.shouldShowRateDialog()) {
                //埋点
                VDDTUtil.onDT("rate_us_exposure", null)
                RateDialog.recordShowTime()
                RateDialog.incrementShowCount()
                hasShowResumeCheckDialog = true
                RateDialog().show(supportFragmentManager, "rateDialog")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val mediaConnection = musicView.mediaBrowserConnection
        mediaConnection?.disconnect()

        VDApplication.get()
            .unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Hides each fragment that already exists in the transaction; a null fragment is skipped.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (fileListFragment != null) {
            transaction.hide(fileListFragment!!)
        }
    }


    /**
     * A visible file list first gets the chance to consume back, for example to leave a sub-state.
     * Two presses within 2000 ms finish the activity. For example, presses at 10000 and 11500 ms
     * finish it, while a second press at 12500 ms only records the time again and retries the rate
     * dialog.
     */
    override fun onBackPressed() {

        if (fileListFragment != null && fileListFragment!!.isVisible) {
            if (fileListFragment!!.onBackPress()) {
                return
            }
        }

        if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
            finish()
            return
        }

        lastBackPressTime = System.currentTimeMillis()
        shouldCheckRate = true
        showRateDialog(false)

    }

    /**
     * Wires the tab bar to showTab, the circle menu to the intro screen, and the music bar to an
     * AudioView media browser connection. The music bar uses a 4 dp image corner value and a
     * placeholder drawable.
     */
    private fun initViews() {

        homeTabLayout.tabChangeListener = object : HomeTabLayout.TabChangeListener {
            override fun onTabChanged(position: Int) {
                showTab(position)
            }
        }

        circleMenu.setOnClickListener { AppIntroActivity.startActivity(this) }

        musicView.mediaBrowserConnection =
            AudioView.MediaBrowserConnection(this)
        // The controller callback is registered before onResume connects, so the music bar
        // receives the first state update.
        musicView.mediaBrowserConnection!!.registerCallback(musicView.mediaControllerCallback)
        musicView.setOnClickListener(AudioActivityLauncher(this))
        musicView.imageHandle = MusicImageHandle(this, DensityUtil.dip2px(this, 4f),
            me.vd.lib.audio.player.R.drawable.ic_play_place_holder_music_bar)
    }


    /**
     * Starts at 0, so on the first press the difference is the whole current time and can never be
     * under 2000 ms.
     */
    private var lastBackPressTime: Long = 0

    private val networkReceiver = NetwordBroadcast()

    private val localeReceiver = LocaleBroadcast()

    /**
     * Requests version info at most once per activity instance, and not while a resume dialog is
     * showing. On success it hands the result to VersionHelper with versionCallback. Dismissing
     * the update dialog then re-runs the resume checks.
     */
    private fun checkVersionUpdate() {

        if (hasShowResumeCheckDialog) {
            GLog.d("hasShowResumeCheckDialog true")
            return
        }
        //只在首次主动检测
        if (hasCheckVersionUpdate) {
            GLog.d("hasCheckVersionUpdate true")
            return
        }
        hasCheckVersionUpdate = true
        VersionApi.requestVersion(object : BaseObserver<VersionVo>(this) {
            override fun onSuccess(data: VersionVo) {
                // Checked again because a rate or clipboard dialog may have opened while the
                // request was in flight.
                if (hasShowResumeCheckDialog) {
                    return
                }
                VersionHelper.checkVersion(this@MainActivity, data, versionCallback)
            }
        })
    }

    private val permissionController = PermissionController()

    /**
     * Maps the file pager index to an analytics name: 0, 1 and 2 give video, picture and audio,
     * and any other index gives an empty string. Call it only after the file tab has been created,
     * since fileListFragment is dereferenced with !!.
     */
    fun getCurrentFileTabName(): String {
        return when (fileListFragment!!.getViewPagerCurPager()) {
            0 -> {
                "file_video"
            }

            1 -> {
                "file_picture"
            }

            2 -> {
                "file_audio"
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Builds the GP3FileListFragment subclass and attaches the listener that opens the home menu
     * dialog.
     */
    private fun createFileListFragment(): FileListFragment {
        val fragment = GP3FileListFragment()
        fragment.onFileListFragmentListener = CreateFileFragmentListener()
        return fragment
    }

    /**
     * Uses one transaction to hide every existing fragment and then either add the fragment for
     * the chosen position under its tag or show the cached one. Positions other than 0 and 1
     * commit an empty transaction. commitAllowingStateLoss lets a tab switch go through even after
     * the state has been saved.
     */
    private fun showTab(position: Int) {

        val transaction = supportFragmentManager.beginTransaction()
        when (position) {
            0 -> {
                hideFragments(transaction)
                homeFragment = if (homeFragment == null) {
                    HomeFragment().apply {
                        transaction.add(R.id.vgContainer, this, TAG_HOME)
                    }
                } else {
                    transaction.show(homeFragment!!)
                    homeFragment
                }
            }

            1 -> {
                hideFragments(transaction)
                fileListFragment = if (fileListFragment == null) {
                    createFileListFragment().also {
                        transaction.add(R.id.vgContainer, it, TAG_FILE)
                    }
                } else {
                    fileListFragment!!.getViewPagerCurPager()
                    transaction.show(fileListFragment!!)
                    fileListFragment
                }
            }
        }
        transaction.commitAllowingStateLoss()
    }

    companion object {
        /**
         * CLEAR_TOP means that, if an instance already sits in the task, the activities above it
         * are removed rather than a new stack being built on top.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

        /**
         * These tags must match the lookups in onCreate, or restored fragments will not be
         * re-bound.
         */
        private const val TAG_HOME = "TAG_MAIN_HOME"
        private const val TAG_FILE = "TAG_MAIN_FILE"
    }

    /**
     * Tears down in roughly the reverse order of setup. CloseWebviewEvent is posted before this
     * activity unregisters from EventBus. Open update, permission and clipboard dialogs are
     * dismissed and their references cleared before super.onDestroy.
     */
    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        unregisterReceiver(localeReceiver)
        EventBus.getDefault().post(CloseWebviewEvent())
        EventBus.getDefault().unregister(this)
        musicView.visibility = View.GONE
        FileManager.getInstance().onDestroy()

        if (VersionHelper.isShowing()) {
            VersionHelper.dialog?.dismiss()
            VersionHelper.dialog = null
            VersionHelper.resetShowing()
        }
        permissionController.permissionGuideDialog?.dismiss()
        permissionController.permissionPw?.dismiss()
        permissionController.permissionPw = null
        permissionController.permissionGuideDialog = null
        clipDialog?.dismiss()
        clipDialog = null
        super.onDestroy()
    }


    /**
     * In select mode the tab bar and circle menu are collapsed to 1 px high rather than removed.
     * Leaving select mode restores 56 dp and 68 dp. requestLayout is needed because the
     * layoutParams are changed in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditStateChangeEvent?) {
        event ?: return
        if (event.isSelect) {
            homeTabLayout.layoutParams.height = 1
            circleMenu.layoutParams.height = 1
        } else {
            homeTabLayout.layoutParams.height = UiUtils.dp2px(this, 56f)
            circleMenu.layoutParams.height = UiUtils.dp2px(this, 68f)
        }
        homeTabLayout.requestLayout()
        circleMenu.requestLayout()
    }

    /**
     * Records an analytics event carrying the current audio path when the audio player closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishAudioPlayerEvent) {
        GLog.d("FinishAudioPlayerEvent ")
        val map: MutableMap<String, String> = LinkedHashMap()
        map["page"] = AudioPlayer.getCurrentPath()
        VDDTUtil.onDT("file_audio_back", map)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmptyFileListClickEvent) {
        AppIntroActivity.startActivity(this)
    }

    /**
     * Configures two shared ad strategies, each using placement or type 0. Each strategy creates
     * its ADInstanceProxyManagerService on the first call only. On later calls the watch-video
     * strategy updates its configurations, and the interstitial manager only resets its config.
     * The activity is held through WeakReference so the singletons do not keep it alive. Both
     * listener assignments cast adManager.adListener to VideoInterstitialStategyListener, and that
     * cast throws if the listener has another type.
     */
    private fun initAdsForPro() {
        val adManager = ADManager.instance
        val activity: Activity = this
        adManager.adLoading = false
        VideoInterstitialConfigManager.initAdConfig("US",
            "2004",
            VDApplication.get())
        adManager.applicationRef = WeakReference(activity.application)

        val strategy = WatchVideoStrategy.getInstance()
        strategy.activityRef = WeakReference(CheckUtils.checkNotNull(activity))
        val checkedActivity = CheckUtils.checkNotNull(activity)
        strategy.placement = 0
        val videoAdList = VideoInterstitialConfig.instance.getVideoAdList(0)
        val interstitialAdList = VideoInterstitialConfig.instance.getInterstitialAdList(0)
        strategy.videoAdTypes = videoAdList
        strategy.adTypeList = interstitialAdList
        // This is the first-time path: the service is built on the application context, given its
        // limit data and configurations, and then initialised with the strategy's load and play
        // callbacks.
        if (strategy.proxyManagerService == null) {
            strategy.context = checkedActivity.applicationContext
            strategy.proxyManagerService = ADInstanceProxyManagerService(checkedActivity.applicationContext, "LogWatchVideo")
            Log.i("WatchVideoStrategy", "init___videoListLimitData=" + strategy.createVideoListLimitData().toString())
            strategy.proxyManagerService.videoListLimitData = strategy.createVideoListLimitData()
            strategy.proxyManagerService.init(
                strategy.context,
                strategy.initAdConfigurations(strategy.videoAdTypes, strategy.adTypeList),
                strategy.loadCallback,
                strategy.playCallback
            )
        } else {
            if (strategy.proxyManagerService != null) {
                strategy.proxyManagerService.updateConfigurations(strategy.initAdConfigurations(strategy.videoAdTypes, strategy.adTypeList))
            }
            Log.w("WatchVideoStrategy", "init has already inited")
        }
        Log.i("WatchVideoStrategy",
            "init adList = " + Arrays.toString(videoAdList.toTypedArray()) + " interstitialAdList = "
                    + Arrays.toString(interstitialAdList.toTypedArray()))
        // The listener is set before reloadAds, so results of this reload reach it.
        WatchVideoStrategy.getInstance().listener = adManager.adListener as VideoInterstitialStategyListener
        WatchVideoStrategy.getInstance().reloadAds()

        val interstitialManager = InterstitialStrategyManager.getInstance()
        interstitialManager.adType = 0
        val interstitialAdTypes = VideoInterstitialConfig.instance.getInterstitialAdList(0)
        interstitialManager.activity = WeakReference(activity)
        // The interstitial service is built only once. Later calls reuse it and rely on
        // resetConfig to apply the current type.
        if (interstitialManager.managerService == null) {
            interstitialManager.managerService = ADInstanceProxyManagerService(activity.applicationContext, "LogInterstitial")
            interstitialManager.managerService.init(
                activity.applicationContext,
                interstitialManager.buildConfigurations(interstitialAdTypes),
                interstitialManager.adLoadCallbackListener,
                interstitialManager.adPlayCallbackListener
            )
        }
        interstitialManager.resetConfig(interstitialManager.adType)
        InterstitialStrategyManager.getInstance().strategyListener = adManager.adListener as VideoInterstitialStategyListener
        InterstitialStrategyManager.getInstance().loadAdsByType(0)
    }

    private var mediaPlayerWindowManager: MediaPlayerWindowManager? = null

    /**
     * Opens the premium guide only if attribution has finished, the user is marked as an ad-buy
     * user, the user is not premium, and the subscribe info enables the guide for this country. A
     * missing subscribe info or country counts as disabled. The first check is marked done either
     * way, so a later AdjustDone event can retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CheckGotoSubscribePageEvent?) {
        GLog.e("CheckGotoSubscribePageEvent")
        event ?: return
        val isTrackUser2: Boolean = AnalyseSPUtil.isAdjustAdBuyUser()
        val isAdjustAdDone2: Boolean = AnalyseSPUtil.isAdjustAdDone()
        val isPremium2 = GooglePlayBillingSdkUtil.isPremium2()
        val guideSwitch = VDApplication.subscribeInfo?.isSupportGuideSubscribeWithCountry(
            VDApplication.get().deviceModel?.country ?: "")
            ?: false
        GLog.e("isAdjustAdDone = $isAdjustAdDone2, isTrackUser = $isTrackUser2 , isPremium = $isPremium2, guideSwitch = $guideSwitch")
        if (isAdjustAdDone2
            && isTrackUser2
            && !isPremium2
            && guideSwitch
        ) {
            hasShowPremiumGuidePage = true
            showPremiumGuidePage()
        }
        hasCheckFirstPremiumGuide = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MoreChsPlayEvent?) {
        GLog.d("MoreChooseEventBust","MainActivity")
        event ?: return

        // The `?: return` inside the argument list exits the handler without acting when the event
        // has no type.
        MediaPupMenuUtil.handleMoreMenuEvent(this,
            event.eventType ?: return,
            event.mediaId,
            event.mediaUrl,
            event.progress)
    }

    /**
     * Handles attribution that finishes after the first guide check. It repeats the same four
     * conditions and also requires that the first check has happened and the guide has not yet
     * been shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AdjustDone?) {
        GLog.e("AdjustDone","MainActivity")
        event ?: return
        val isAdjustAdDone2: Boolean = AnalyseSPUtil.isAdjustAdDone()
        val isTrackUser2: Boolean = AnalyseSPUtil.isAdjustAdBuyUser()
        val isPremium2 = GooglePlayBillingSdkUtil.isPremium2()
        val guideSwitch = VDApplication.subscribeInfo?.isSupportGuideSubscribeWithCountry(
            VDApplication.get().deviceModel?.country ?: "")
            ?: false
        GLog.e("receive AdjustDone event,,hasCheckFirstremiumGude = $hasCheckFirstPremiumGuide,isAdjustAdDone2 = $isAdjustAdDone2 + isTrackUser2 = $isTrackUser2, hasShowPremiumGudePage = $hasShowPremiumGuidePage")
        if(hasCheckFirstPremiumGuide
            && !hasShowPremiumGuidePage
            && isAdjustAdDone2
            && isTrackUser2
            && !isPremium2
            && guideSwitch
        ) {
            showPremiumGuidePage()
        }
    }


    private fun showPremiumGuidePage(){
        SubscribeShortIntroActivity.launch(this@MainActivity)
    }

    /**
     * Reports the app quit before finishing. This covers the double back press and any other
     * finish call.
     */
    override fun finish() {
        DTHelper.reportQuitApp()
        super.finish()
    }

    /**
     * Does nothing while the update dialog is showing. The clipboard text is trimmed and must be a
     * web URL. URLs that WatermarkHandleActivity.isTiktokUrl accepts get FindTikTokVideoUrlDialog.
     * Any other URL gets a non-cancelable TipDialog whose confirm button opens it in
     * WebviewActivity. Either dialog sets the shared resume flag.
     */
    private fun showClipDialog() {
        if (VersionHelper.isShowing()) {
            GLog.d("isShowingUpdateDialog true")
            return
        }
        val clipText = ClipboardUtil.getClipboardText(this).trim()
        if (clipText.isNotEmpty() && CheckUtil.isWebUrl(clipText)) {
            if (WatermarkHandleActivity.isTiktokUrl(clipText)) {
                hasShowResumeCheckDialog = true
                tikTokUrlDialog = FindTikTokVideoUrlDialog(clipText, this)
                tikTokUrlDialog?.show(supportFragmentManager, "find_tiktok_video_url")
                return
            }
            hasShowResumeCheckDialog = true
            // TipDialog.Builder is configured through static fields, so every field this dialog
            // relies on is set again here before createDialog.
            TipDialog.Builder.titleText = getString(R.string.title_dialog_clip)
            TipDialog.Builder.messageText = clipText
            TipDialog.Builder.cancelable = false
            TipDialog.Builder.cancelText = getString(R.string.Cancel)
            TipDialog.Builder.confirmText = getString(R.string.open)
            TipDialog.Builder.confirmListener = DialogInterface.OnClickListener { _, _ ->
                WebviewActivity.startActivity(this, clipText)
            }
            TipDialog.Builder.cancelListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
            clipDialog = TipDialog.Builder.createDialog(this)
            clipDialog?.show()
        }
    }

    private val windowManagerPermission = object : OnPermissionCallback {
        override fun onPermissionsGranted() {
        }
    }

    /**
     * These callbacks are registered in onResume and removed in onPause, so they are attached only
     * while this activity is resumed.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    // 更新弹窗关闭后重新执行 onResume 时的检查
    private val versionCallback = object : VersionCallback {
        // Re-running the resume checks resets the shared flag. The rating and clipboard prompts,
        // which are skipped while the update dialog is showing, get another chance once it closes.
        override fun onDialogDismiss() {
            checkOnResume()
        }
    }

    /**
     * An inner class, so it can reach supportFragmentManager and show the home menu over this
     * activity.
     */
    private inner class CreateFileFragmentListener : FileListFragment.OnFileListFragmentListener {
        override fun onClickMenu() {
            HomeMenuDialog(this@MainActivity).show(supportFragmentManager, "homeMenu")
        }
    }

}
