/*
 * Hosts a shared WebView as an in-app browser and turns what it loads into video downloads. Page
 * events from MyResourceClient and MyUIClient keep pageUrl current and pass each sub-request to
 * VideoUrlParsor. The parser's callbacks into this activity record either a direct downloadUrl or
 * a videosInfoUrl that still needs parsing. updateDownloadUrl and updateDownloadDisplay keep those
 * two fields, and the derived mediaName and downloadWebsiteUrl, in step, and onClickDownload picks
 * a download path from them. The WebView is borrowed from WebViewManager in onCreate and released
 * in onDestroy by detaching its clients and view, and EventBus registration spans the same
 * lifetime.
 */
package me.vd.lib.browser.webview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_webview_2.*
import me.vd.lib.browser.R
import me.vd.lib.browser.base.BaseActivity
import me.vd.lib.browser.base.LocalApi
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.base.dismissLoadingDialogFragment
import me.vd.lib.browser.base.showLoadingDialogFragment
import me.vd.lib.browser.bookmark.BookMarkActivity
import me.vd.lib.browser.bookmark.BookMarkManager
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.browser.history.HistoryActivity
import me.vd.lib.browser.history.HistoryManager
import me.vd.lib.browser.model.video.MultiVideoInfo
import me.vd.lib.browser.search.SearchActivity
import me.vd.lib.browser.user.CurrentUserHelper
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.browser.util.LocalStringUtils
import me.vd.lib.browser.util.MediaUtil
import me.vd.lib.browser.videoparse.urlparsor.LocalVideoInfo
import me.vd.lib.browser.videoparse.urlparsor.VideoInfoWrapper
import me.vd.lib.browser.videoparse.urlparsor.VideoUrlParsor
import me.vd.lib.browser.videoparse.watermark.TikTokWatermarkParseHelper
import me.vd.lib.browser.webview.event.CloseWebviewEvent
import me.vd.lib.browser.webview.event.WebviewStateEvent
import me.vd.lib.browser.widget.MyWebView
import me.vd.lib.browser.widget.dialog.DownloadFormatDialog
import me.vd.lib.browser.widget.dialog.DownloadGuideDialog
import me.vd.lib.browser.widget.dialog.DownloadPremiumGuideDialog
import me.vd.lib.browser.widget.dialog.LoadingDialogFragment
import me.vd.lib.browser.widget.dialog.VideoDetailDialog
import me.vd.lib.browser.widget.dialog.WatermarkVideoDialog
import me.vd.lib.browser.widget.popupWindow.WebviewMenuPW
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.log.api.DataTrackerEvent
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.ui.widget.dialog.BaseFragmentDialog
import me.vd.lib.vdutils.store.StorageManager
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.NetUtil
import me.vd.lib.vdutils.utils.StatusBarUtil
import me.vd.lib.vdutils.utils.StringUtils
import me.vd.lib.vdutils.utils.ToastUtil
import okhttp3.Headers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for the URL parser, the format dialog, the detail dialog and the watermark
 * dialog, so every parse result and dialog button comes back to this one class and its shared
 * download fields.
 */
class WebviewActivity : BaseActivity(), VideoUrlParsor.OnVideoUrlFindListener,
    DownloadFormatDialog.OnDialogButtonClickListener,
    DownloadFormatDialog.OnVideoSelectChangeListener
    , VideoDetailDialog.OnDownloadClickListener, VideoDetailDialog.OnVideoSelectEventListener,
    WatermarkVideoDialog.OnDownloadClickListener {
    val referer = "";
    lateinit var webViewHelper: WebViewHelper
    private val injectFailedMessage = "vidnow webview inject failed"
    // Constructed with the activity itself, and later given the activity again as the callback in
    // onClickDownload's tiktok.com branch.
    private val tikTokParseHelper: TikTokWatermarkParseHelper =
        TikTokWatermarkParseHelper(this, false)
    // Formatted URL from the last intent that carried a non-empty "url" extra. onResume only
    // re-runs page parsing once this is non-empty.
    var targetUrl: String = ""
    var mWebView: WebView? = null
    var urlParser: VideoUrlParsor = VideoUrlParsor(this)
    // Combined with CheckUtil's YouTube checks, this hides the download button, blocks navigation
    // and suppresses request parsing for those pages while it is false.
    private var canDownloadYoutube: Boolean = false

    companion object {

        /**
         * Launches the browser on a URL. With needCheckSameWebSiteHost true, handleIntent skips
         * reloading when the WebView already shows the same site as the new URL.
         */
        fun startActivity(
            context: Context,
            url: String,
            needCheckSameWebSiteHost: Boolean = false,
        ) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("needCheckSameWebSiteHost", needCheckSameWebSiteHost)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

        /**
         * Builds an intent without the host-check extra, so handleIntent reads it as false and
         * always loads the URL.
         */
        fun getIntent(context: Context, searchText: String): Intent {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("url", searchText)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent;
        }

        fun getFavIconUrl(urlStr: String?): String {
            var favIconUrl = ""
            try {
                if (urlStr != null) {
                    val u = URL(urlStr)
                    if (TextUtils.equals(u.protocol, "file")) {
                        return favIconUrl
                    }
                    val domain = getTopDomain(urlStr) ?: u.host
                    favIconUrl = u.protocol + "://" + domain + "/favicon.ico"
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            return favIconUrl;
        }


        fun getTopDomain(url: String): String? {
            try {
                val host = URL(url).host
                val tempHost = host.lowercase(Locale.getDefault())
                // 用于匹配域名的正则表达式，包括后缀和中文后缀
                val pattern = Pattern.compile(
                    "[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)$"
                )
                val matcher = pattern.matcher(tempHost)

                if (matcher.find()) {
                    return matcher.group()
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            return null
        }
    }

    // One listener dispatches every toolbar and error-view click by view id, and most branches
    // also send a tracking event keyed by the current page URL.
    private val clickListener = View.OnClickListener { view: View ->
        if (view.id == R.id.ivMore) {
            showMoreMenuDialog(view)
            LocalApi.onDTInBrowser("browser_more", pageUrl ?: "")
        } else if (view.id == R.id.ivGoBack) {
            webViewHelper.onBack()
            // Back and forward change the history position, so the arrow tints are recomputed
            // right after.
            updateNavButtons()
        } else if (view.id == R.id.ivGoForward) {
            webViewHelper.onGoForward()
            updateNavButtons()
        } else if (view.id == R.id.ivGoHome) {
            val eventMap = mutableMapOf<String, String>()
            eventMap.put("webname", pageUrl ?: "")
            WebViewManager.getInstance().localWebViewCallback?.onDT(
                "click_gohome", eventMap
            )
            LocalApi.onDTInBrowser("browser_gohome", pageUrl ?: "")
            LocalApi.handleGoHome(this)
        } else if (view.id == R.id.ivDownLoad2) {
            onClickDownload()
            LocalApi.onDTInBrowser("browser_video_download", pageUrl ?: "")
        } else if (view.id == R.id.btnRetry) {
            webViewHelper.onRefresh()
        } else if (view.id == R.id.ivClose) {
            etInputWebsite.setText("")
        } else if (view.id == R.id.ivRefresh) {
            // Acts as a stop/reload toggle driven by loadingPage. When loading, it stops the
            // WebView and hides progress; otherwise it starts a refresh.
            // updateRefreshState(!loadingPage) is evaluated after the branch but from the old
            // flag, so it flips the state and the icon.
            if (loadingPage) {
                sfl_web.isRefreshing = false
                mWebView!!.stopLoading()
                progressBar.visibility = View.GONE
            } else {
                sfl_web.isRefreshing = true
                webViewHelper.onRefresh()
            }
            updateRefreshState(!loadingPage);
        } else if (view.id == R.id.downloadSpeedView) {
            val eventMap = mutableMapOf<String, String>()
            eventMap.put("webname", pageUrl ?: "")
            WebViewManager.getInstance().localWebViewCallback?.onDT(
                "click_download_button", eventMap
            )
            LocalApi.handleDownloadSpeed(this@WebviewActivity)
        }
    }
    // A single instance is reused as the DownloadManager listener and passed into dialogs. The
    // pull-to-refresh handler also resets its guide flag.
    val downloadListener = WebviewDownloadListener()

    // Written by onVideoUriFind, which hands its UI work to the WebView's queue, and read later on
    // the UI thread when dialogs are built; @Volatile makes the latest write visible there.
    @Volatile
    var imgUrl: String? = null

    // Size of the currently selected video, in whatever unit LocalVideoInfo reports. Zero means
    // unknown, and onClickDownload reads a non-zero value as "show the detail dialog".
    private var videoSize: Long = 0L

    // Parser callbacks may arrive off the UI thread, so every dialog change is wrapped in
    // runOnUiThread.
    override fun onVideoParseStart(handlerName: String) {
        runOnUiThread {
            showLoadingDialogFragment("", false)
        }
    }

    // Reuses one VideoDetailDialog across parses. The first result creates it and wires this
    // activity as both listeners; later results only swap its data before showing it again.
    override fun onVideoInfoParsed(videoInfoWrapper: VideoInfoWrapper) {
        runOnUiThread {
            dismissLoadingDialogFragment()
            if (videoDetailDialog == null) {
                videoDetailDialog = VideoDetailDialog(
                    pageUrl, videoInfoWrapper.videoInfos ?: emptyList(), videoInfoWrapper.videoImgUrl, this
                )
                videoDetailDialog!!.listener = this
                videoDetailDialog!!.selectEventListener = this
            } else {
                videoDetailDialog!!.changeData(pageUrl, videoInfoWrapper)
            }
            videoDetailDialog!!.show(supportFragmentManager, "video_detail")
        }
    }

    override fun onVideosInfoParsedFailed() {
        runOnUiThread {
            eventParseFail()
            dismissLoadingDialogFragment()
            ToastUtil.showMsg(
                this,
                getString(R.string.web_browser_parse_error)
            );
        }
    }

    // Re-runs page parsing a second after resuming, which gives the page time to settle. This
    // happens only when an intent has supplied a URL.
    override fun onResume() {
        super.onResume()
        mWebView!!.postDelayed({
            if (targetUrl.isNotEmpty()) {
                urlParser.handlePageLoaded(mWebView!!)
            }
        }, 1000)
    }

    // Only sizes for the URL currently chosen for download are kept. Other sizes just refresh the
    // detail list, and nothing runs once the activity is finishing or destroyed.
    override fun onVideoSizeChanged(videoInfo: LocalVideoInfo) {
        if (isFinishing || isDestroyed) {
            return
        }
        runOnUiThread {
            if (videoInfo.videoUrl == downloadUrl) {
                videoSize = videoInfo.videoSize
            }
            if (videoDetailDialog != null) {
                videoDetailDialog!!.notifyListChanged()
            }
        }
    }

    override fun onVideoInfoUpdate(multiVideoInfo: MultiVideoInfo) {
        if (isFinishing || isDestroyed) {
            return
        }
        runOnUiThread {
            if (formatDialog != null) {
                formatDialog!!.updateVideoInfo(multiVideoInfo)
            }
        }
    }

    // Creates a fresh format dialog for each multi-format result and takes its title from the
    // WebView. The dialog reports choices back through onVideoSelectChange and the two button
    // callbacks.
    override fun onMultiFormatVideoUriFind(multiVideoInfo: MultiVideoInfo) {
        runOnUiThread {
            dismissLoadingDialogFragment()
            multiVideoInfo.title = mWebView!!.title
            formatDialog = DownloadFormatDialog(this, multiVideoInfo, downloadListener)
            formatDialog!!.setOnDialogButtonClickListener(this)
            formatDialog!!.setOnVideoSelectChangeListener(this)
            formatDialog!!.show(supportFragmentManager, "download format videos")
        }
    }

    private var videoDetailDialog: VideoDetailDialog? = null
    var downloadGuideDialog: DownloadGuideDialog? = null
    private var watermarkDialog: WatermarkVideoDialog? = null
    var premiumGuideDialog: DownloadPremiumGuideDialog? = null


    // Treats a missing premium helper as full access. A non-premium user is sent to the subscribe
    // page, and false tells the caller to stop.
    fun checkPremium(): Boolean {
        val premiumUtil = WebViewManager.getInstance().premiumUtil
        if (premiumUtil == null) {
            return true
        }
        if (premiumUtil.isPremium()) {
            return true
        } else {
            premiumUtil.goToSubscribePage(this)
            return false
        }
    }

    // Requires downloadUrl, mediaName and downloadWebsiteUrl to be non-null; updateDownloadDisplay
    // fills the last two. It tracks the download, plays the fly-to-download animation from the
    // given dialog, and starts the task with the response headers and any extra request headers.
    fun doDownload(
        contentLength: Long, headers: Headers, dialog: BaseFragmentDialog,
        requestHeader: Map<String, String> = emptyMap()
    ) {
        val eventMap = mutableMapOf<String, String>()
        eventMap.put("content_form", "video")
        eventMap.put("content_size", contentLength.toString())
        val videoType: String = CheckUtil.getVideoType(pageUrl)
        eventMap.put("video_type", videoType)
        val language = resources.configuration.locale.language
        eventMap.put("language", language)
        eventMap.put("item_ID", pageUrl ?: "")
        WebViewManager.getInstance().localWebViewCallback?.onDT(
            "video_download", eventMap
        )
        DownloadFileAnimActivity.playAnim(this@WebviewActivity, dialog)
        // The listener is set before each start so that progress goes to this activity's listener.
        DownloadManager.instance.listener = downloadListener
        DownloadManager.instance
            .startDownloadTask(
                this,
                downloadUrl!!,
                mediaName!!,
                downloadWebsiteUrl!!,
                headers,
                referer,
                imgUrl ?: "",
                requestHeader
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarMode(this@WebviewActivity, true, R.color.color_white)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        EventBus.getDefault().post(WebviewStateEvent(true))
        setContentView(R.layout.activity_webview_2)
        ViewCompat.setTransitionName(etInputWebsite, "search:head:input")
        // The WebView is a single instance owned by WebViewManager. This activity installs its own
        // clients on it and must detach it from any previous parent, because ViewGroup.addView
        // throws when the child already has one.
        mWebView = WebViewManager.getInstance().webView!!
        mWebView!!.webViewClient = MyResourceClient()
        mWebView!!.webChromeClient = MyUIClient()
        webViewHelper = WebViewHelper(mWebView)
        if (mWebView!!.parent != null && mWebView!!.parent is ViewGroup) {
            (mWebView!!.parent as ViewGroup).removeView(mWebView)
        }
        sfl_web.addView(
            mWebView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Starts from whatever page the shared WebView already shows, so the address bar and
        // download button match it before any new intent is handled.
        pageUrl = mWebView!!.url ?: ""
        urlParser.init(mWebView!!)
        etInputWebsite.setText(pageUrl)
        updateDownloadButtonVisibility(pageUrl)
        ivMore.setOnClickListener(clickListener)
        ivGoBack.setOnClickListener(clickListener)
        ivGoForward.setOnClickListener(clickListener)
        ivGoHome.setOnClickListener(clickListener)
        ivClose.setOnClickListener(clickListener)
        ivRefresh.setOnClickListener(clickListener)
        downloadSpeedView.setOnClickListener(clickListener)
        btnRetry.setOnClickListener(clickListener)
        ivDownLoad2.setOnClickListener(clickListener)
        etInputWebsite.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                // Only the search IME action is handled. Input that CheckUtil rejects shows a hint
                // and consumes the action, and accepted input is normalised into a URL before
                // loading.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    var searchText = etInputWebsite.text.toString()
                    if (!CheckUtil.isCanLoad(searchText)) {
                        ToastUtil.showMsg(this@WebviewActivity, getString(R.string.tip_enter_url))
                        return true
                    }
                    if (etInputWebsite.hasFocus()) {
                        searchText = CheckUtil.getFormatUrl(searchText)
                        pageUrl = searchText
                        loadWebUrl(searchText)
                        etInputWebsite.clearFocus()
                        val imm = textView.context.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        imm.hideSoftInputFromWindow(etInputWebsite.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                    return true
                }
                return false
            }
        })
        etInputWebsite.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                ivClose.visibility =
                    if (TextUtils.isEmpty(charSequence)) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        // Tapping or focusing the address bar opens SearchActivity instead of editing in place.
        // The transition name set above makes it a shared-element animation.
        etInputWebsite.setOnClickListener { v: View? ->
            gotoSearch()
        }
        etInputWebsite.onFocusChangeListener = View.OnFocusChangeListener { _: View?, b: Boolean ->
            if (b) {
                gotoSearch()
            }
        }

        sfl_web.setColorSchemeResources(R.color.color_37CBA1)
        sfl_web.setProgressBackgroundColorSchemeResource(R.color.color_DFF6F0)
        // A pull-to-refresh clears the selected download URL and re-enables the download guide.
        // One second later it re-runs parsing, because the reload itself does not change pageUrl
        // and so would not trigger handlePageChanged.
        sfl_web.setOnRefreshListener {
            webViewHelper.onRefresh()
            updateDownloadUrl("", null, true)
            downloadListener.showDownloadGuideDialog = false
            mWebView!!.postDelayed({
                if (CheckUtil.isCanLoad(pageUrl)) {
                    urlParser.handlePageLoaded(mWebView!!)
                }
            }, 1000)
        }
        // The intent is handled after the WebView and listeners are ready, because loadWebUrl
        // touches the WebView, the address bar and the nav buttons.
        val intent = getIntent()
        handleIntent(intent)
        updateDownloadButtonVisibility(targetUrl)
    }

    // A redelivered intent replaces the stored one, so later getIntent calls, such as in
    // onUrlChangeEvent, see the newest extras.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    // An empty or missing "url" extra is ignored. Otherwise the URL is formatted and stored in
    // targetUrl, then loaded unless the host check is requested and the WebView already shows the
    // same site.
    private fun handleIntent(intent: Intent) {
        val newUrl = intent.getStringExtra("url")
        val needCheckSameWebSiteHost = intent.getBooleanExtra("needCheckSameWebSiteHost", false)
        if (TextUtils.isEmpty(newUrl)) {
            return
        }
        targetUrl = CheckUtil.getFormatUrl(newUrl)
        if (needCheckSameWebSiteHost && CheckUtil.isSameWebsiteUrl(mWebView?.url, targetUrl)) {
            return
        }
        loadWebUrl(targetUrl)
    }

    // Dismisses every dialog this activity may own, then removes its clients and view from the
    // shared WebView so the next owner starts clean. Posting WebviewStateEvent(false) pairs with
    // the true posted in onCreate.
    override fun onDestroy() {
        super.onDestroy()
        videoDetailDialog?.dismiss()
        downloadGuideDialog?.dismiss()
        watermarkDialog?.dismiss()
        formatDialog?.dismiss()
        dismissLoadingDialogFragment()
        urlParser.release(mWebView!!)
        mWebView!!.webChromeClient = null
        mWebView!!.webViewClient = null
        sfl_web.removeView(mWebView)
        DownloadManager.instance.listener = null
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(WebviewStateEvent(false))
    }

    override fun onStop() {
        super.onStop()
    }

    // Walks back through WebView history first and leaves the activity through LocalApi only when
    // there is no history left.
    override fun onBackPressed() {
        if (mWebView!!.canGoBack()) {
            mWebView!!.goBack()
        } else {
            LocalApi.handleWebViewBack(this)
            LocalApi.onDT_back(LocalApi.Companion.PAGE_ID.getWEB_BROWSER(), mWebView?.url ?: "")
        }
    }

    // On a DailyMotion page, multi-info hits are dropped unless they are m3u8 URLs. The flag then
    // selects the updateDownloadUrl mode: true records a direct download URL, false records a URL
    // whose details need parsing later.
    override fun onVideoUriFind(videoUrl: String, imgUrl: String?, isMultiVideoInfo: Boolean) {
        if (isMultiVideoInfo && urlParser.checkIsDailyMotion(pageUrl) && !videoUrl.contains(".m3u8")) {
            return
        }
        this.imgUrl = imgUrl
        mWebView?.post {
            updateDownloadUrl(videoUrl, null, isMultiVideoInfo)
        }
    }

    // Keeps the invariant that at most one of downloadUrl and videosInfoUrl is set. The first mode
    // clears videosInfoUrl and sets downloadUrl, becoming empty when the URL equals the page
    // itself. The second mode clears downloadUrl and records videosInfoUrl. A URL equal to the one
    // already stored returns before the display refresh.
    @Synchronized
    private fun updateDownloadUrl(url: String, name: String?, fromVideoSelect: Boolean) {
        GLog.i("updateDownloadUrl downloadUrl = $url")
        if (fromVideoSelect) {
            videosInfoUrl = null
            if (url == downloadUrl) {
                return
            }
            if (url == pageUrl) {
                downloadUrl = ""
            } else {
                // On DailyMotion pages only URLs the parser accepts as DailyMotion video are
                // taken, and any other URL leaves the previous downloadUrl untouched.
                if (url.isNotEmpty() && urlParser.checkIsDailyMotion(pageUrl)) {
                    val uri = Uri.parse(url)
                    if (!urlParser.isDailyMotionVideo(uri)) {
                        return
                    }
                }
                downloadUrl = url
            }
            // A new selection resets the size to unknown, so callers that know the size must
            // assign videoSize after this call.
            videoName = name
            videoSize = 0
        } else {
            downloadUrl = null
            if (url == videosInfoUrl) {
                return
            }
            videoName = null
            videosInfoUrl = url
        }
        Log.d("parser", "updateDownloadDisplay")
        updateDownloadDisplay()
    }

    // Recomputes downloadWebsiteUrl and mediaName from the WebView on each call. The file name
    // prefers the parsed videoName over one derived from the page title and is trimmed by
    // DownloadManager.limitFileName. The icon is greyed out when neither URL is set.
    private fun updateDownloadDisplay() {
        runOnUiThread {
            GLog.i("downloadWebsiteUrl = $downloadWebsiteUrl")
            GLog.i("mWebView!!.url = " + mWebView!!.url)
            downloadWebsiteUrl = mWebView!!.url
            mediaName =
                DownloadManager.instance
                    .limitFileName(
                        (if (videoName != null) videoName else MediaUtil.onNameVideo(
                            mWebView!!.title
                        )) ?: ""
                    )
            if ((TextUtils.isEmpty(downloadUrl) && TextUtils.isEmpty(videosInfoUrl))
                || isLoadingPage()
            ) {
                ivDownLoad2.setImageResource(R.mipmap.icon_download_unclick)
                return@runOnUiThread
            }
            ivDownLoad2.setImageResource(R.mipmap.icon_download)
        }
    }

    // Set only when the parser reports a video whose details still need fetching. onClickDownload
    // then calls parseVideoDetails with it instead of downloading directly.
    @Volatile
    private var videosInfoUrl: String? = null
    private fun updateDownloadButtonVisibility(s: String?) {
        if (CheckUtil.isYoutubeWebsite(s) && !canDownloadYoutube) {
            ivDownLoad2.visibility = View.GONE
        } else {
            ivDownLoad2.visibility = View.VISIBLE
        }
    }

    // Input that CheckUtil rejects is silently ignored. Otherwise the current load is stopped, the
    // address bar is synced and the arrows are retinted.
    fun loadWebUrl(s: String) {
        if (CheckUtil.isCanLoad(s)) {
            mWebView!!.stopLoading()
            mWebView!!.loadUrl(s)
            etInputWebsite.setText(s)
            updateNavButtons()
        }
    }

    // Disabled arrows show a copy of the icon wrapped and tinted grey. Enabled arrows reset the
    // ImageView to the untinted resource.
    private fun updateNavButtons() {
        val colorStateList: ColorStateList = getResources().getColorStateList(R.color.color_999999)
        val enabledTint: ColorStateList = getResources().getColorStateList(R.color.color_333333)
        var drawable = DrawableCompat.wrap(
            getResources().getDrawable(R.mipmap.icon_webview_back)
        )
        if (mWebView!!.canGoBack()) {
            DrawableCompat.setTintList(drawable, enabledTint);
            ivGoBack.setImageResource(R.mipmap.icon_webview_back);
        } else {
            DrawableCompat.setTintList(drawable, colorStateList);
            ivGoBack.setImageDrawable(drawable)
        }
        drawable = DrawableCompat.wrap(
            getResources().getDrawable(R.mipmap.icon_webview_forward)
        )
        if (mWebView!!.canGoForward()) {
            DrawableCompat.setTintList(drawable, enabledTint)
            ivGoForward.setImageResource(R.mipmap.icon_webview_forward);
        } else {
            DrawableCompat.setTintList(drawable, colorStateList)
            ivGoForward.setImageDrawable(drawable)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CloseWebviewEvent?) {
        if (!isFinishing) {
            finish()
        }
    }

    // Reuses this activity's intent with the host check forced off, so the searched URL always
    // loads.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUrlChangeEvent(event: UrlChangeEvent) {
        intent.putExtra("url", event.searchText)
        intent.putExtra("needCheckSameWebSiteHost", false)
        handleIntent(intent)
    }


    // Downloads the video picked in the detail dialog. The MIME type is left empty for m3u8
    // streams and set to video/mp4 otherwise.
    override fun onDownloadClick() {
        //点击下载按钮
        videoDetailDialog!!.dismiss()

        if (downloadUrl == null) {
            return
        }
        val eventMap = HashMap<String, String>()
        eventMap.put("downloadUrl", downloadUrl!!)
        eventMap.put("originalUrl", mWebView!!.originalUrl)
        WebViewManager.getInstance().localWebViewCallback?.onDT(
            DataTrackerEvent.video_download, eventMap
        )
        DownloadFileAnimActivity.playAnim(this@WebviewActivity, videoDetailDialog)
        DownloadManager.instance.listener = downloadListener
        DownloadManager.instance
            .startDownloadTask(
                this,
                mediaName!!,
                downloadUrl!!,
                "",
                downloadWebsiteUrl!!,
                videoSize,
                if (downloadUrl!!.contains(".m3u8")) "" else "video/mp4",
                referer
            )
    }

    // updateDownloadUrl zeroes videoSize, so the chosen video's size is written afterwards.
    override fun onVideoSelect(video: LocalVideoInfo) {
        updateDownloadUrl(video.videoUrl ?: "", video.videoName, true)
        videoSize = video.videoSize
    }

    // Keeps the dialog so ShowDownloadSpeedAninEvent and onDestroy can dismiss it. The animation
    // differs for the watermark-less variant, and the task uses the page-derived mediaName and
    // downloadWebsiteUrl, which must already be set.
    override fun onWatermarkDialogDownloadClick(
        url: String?,
        headers: Headers,
        shouldShowAd: Boolean,
        watermarkVideoDialog: WatermarkVideoDialog
    ) {
        if (url == null) {
            return
        }
        watermarkDialog = watermarkVideoDialog
        val dataTracker = ServicesLoader.load(IDataTracker::class.java)
        dataTracker?.onDTEvent(
            DataTrackerEvent.video_download, url, mWebView!!.originalUrl, "", ""
        )
        if (watermarkVideoDialog.isDownloadWatermarkLessVideo) {
            DownloadFileAnimActivity.playTiktokAnim(this@WebviewActivity, watermarkVideoDialog)
        } else {
            DownloadFileAnimActivity.playAnim(this@WebviewActivity, watermarkVideoDialog)
        }
        DownloadManager.instance.listener = downloadListener
        DownloadManager.instance
            .startDownloadTask(this, url, mediaName!!, downloadWebsiteUrl!!, headers)
    }

    // Last format picked in the format dialog. onMultiVideoDownloadClick does nothing while it is
    // null.
    var selectedFormat: MultiVideoInfo.MediaFileFormats? = null
    override fun onVideoSelectChange(mediaFileFormats: MultiVideoInfo.MediaFileFormats) {
        selectedFormat = mediaFileFormats
    }

    override fun onMultiVideoCancelClick() {
        val eventMap = mutableMapOf<String, String>()
        eventMap.put("content_form", "video")
        eventMap.put("content_size", "0")
        val videoType: String = CheckUtil.getVideoType(pageUrl)
        eventMap.put("video_type", videoType)
        val language = resources.configuration.locale.language
        eventMap.put("language", language)
        eventMap.put("item_ID", pageUrl ?: "")
        WebViewManager.getInstance().localWebViewCallback?.onDT(
            "video_download_cancel", eventMap
        )
    }

    // With a known, non-zero content length, the task starts right away. Otherwise a loading
    // dialog is shown and the URL's headers are probed with the site's cookies, and
    // DownloadUrlInfoAndDownloadCallback continues from there. For example, a contentLength of "0"
    // or null goes the probing way.
    override fun onMultiVideoDownloadClick() {
        if (selectedFormat == null) {
            return
        }
        val eventMap = mutableMapOf<String, String>()
        eventMap.put("content_form", "video")
        val contentLength = selectedFormat?.contentLength ?: "0"
        eventMap.put("content_size", contentLength)
        val videoType: String = CheckUtil.getVideoType(pageUrl)
        eventMap.put("video_type", videoType)
        val language = resources.configuration.locale.language
        eventMap.put("language", language)
        eventMap.put("item_ID", pageUrl ?: "")
        eventMap.put("content_resolution", selectedFormat?.qualityLabel ?: "")
        WebViewManager.getInstance().localWebViewCallback?.onDT(
            "video_download", eventMap
        )

        mediaName = MediaUtil.onNameVideo(mWebView!!.title)
        val length = selectedFormat?.contentLength
        if (!length.isNullOrEmpty() && length != "0") {
            DownloadFileAnimActivity.playAnim(this@WebviewActivity, formatDialog)
            DownloadManager.instance.listener = downloadListener
            DownloadManager.instance.startDownloadTask(
                this,
                mediaName!!,
                selectedFormat!!.url!!,
                "",
                downloadWebsiteUrl!!,
                length.toLong(),
                if (selectedFormat!!.url!!.contains(".m3u8")) "" else "video/mp4",
                referer,
                selectedFormat!!.cover
            )
        } else {
            val url: String? = selectedFormat?.url
            val loadingDialogFragment =
                LoadingDialogFragment(
                    this, LoadingDialogFragment.LoadingStyle.STYLE_LOADING
                )
            loadingDialogFragment.show(supportFragmentManager, "loading")
            VideoDownloadUrlInfoExtractor.requestUrlHeaderInfo(
                url, CookieManager.getInstance().getCookie(downloadWebsiteUrl),
                DownloadUrlInfoAndDownloadCallback(this, loadingDialogFragment)
            )
        }
    }

    // Current top-level page URL. checkPageUrlChanged updates it from UI callbacks, and
    // shouldInterceptRequest reads it off the UI thread, hence @Volatile.
    @Volatile
    var pageUrl: String? = null
    // True while the WebView is loading. It drives the refresh/stop icon and the behaviour of the
    // refresh button.
    private var loadingPage = false

    // Feeds page lifecycle, sub-resource loads and every network request into the URL parser and
    // the download state, and filters which navigations the WebView may follow.
    inner class MyResourceClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = 10
            GLog.i("onPageLoadStarted url = $url")
            updateDownloadButtonVisibility(url)
            etInputWebsite.setText(url)
            hideNetErrorView()
            updateNavButtons()
        }

        /**
         * The flag set here tells onProgressChanged that page-finished handling already ran for
         * this load.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            GLog.d("onpageFinished")
            handlePageFinished(url,view)
            pageFinished = true
        }

        /**
         * Many pages change their URL without a new page start, so each resource load checks
         * whether view.url moved and, if so, resets the download state and re-parses. Resources
         * CheckUtil refuses stop the whole load, and YouTube URLs also show a notice when their
         * download is disabled.
         */
        override fun onLoadResource(view: WebView, url: String) {
            GLog.i("onLoadResource url = $url")
            if (checkPageUrlChanged(view.url)) {
                handlePageChanged()
            } else if (url == pageUrl) {
                GLog.d("url == pageUrl handlePageChanged")
                if (CheckUtil.isCanLoad(url)) {
                    urlParser.handlePageLoaded(mWebView!!)
                }
            }
            if (!CheckUtil.isCanLoad(url)) {
                if (CheckUtil.isYoutubeUrl(url) && !canDownloadYoutube) {
                    ToastUtil.showMsg(
                        this@WebviewActivity,
                        LocalStringUtils.formatString(getString(R.string.tip_not_allowed_to_download_youtube_video))
                    );
                }
                view.stopLoading()
                return
            }
        }

        /**
         * This older overload is ignored from API 23 on, so the request-based overload below
         * handles errors there and the error view is shown only once.
         */
        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String, failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showNetErrorView()
        }

        override fun onReceivedError(
            view: WebView, request: WebResourceRequest, error: WebResourceError
        ) {
            GLog.e(
                ("Browser onReceivedLoadError. ErrorCode: " + error.errorCode + ", description: " + error.description)
            )
            // Failures of images or scripts do not replace the page with the error view; only
            // main-frame failures do.
            if (!request.isForMainFrame) {
                return
            }
            showNetErrorView()
        }

        /**
         * Runs on a WebView worker thread and always returns null, so the WebView fetches every
         * resource itself. The parser only observes each request URL against the current page,
         * skipping the page URL itself and disabled YouTube pages.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest)
                : WebResourceResponse? {
            GLog.d("request url = ${request.url}")
            if(CheckUtil.isYoutubeWebsite(pageUrl)&&!canDownloadYoutube){
                return null;
            }
            if (request.url.toString() == pageUrl) {
                return null
            }
            urlParser.parseUrl(pageUrl ?: return null, request.url)
            return null
        }

        /**
         * Returning true blocks the navigation and false lets the WebView load it. Disabled
         * YouTube sites, schemes other than http, https and intent, one ad host, and some intent
         * links are blocked. An intent link opens an installed app when one resolves; otherwise
         * its browser_fallback_url is loaded.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            GLog.i("shouldOverrideUrlLoading url = $url")
            updateDownloadButtonVisibility(url)
            if (CheckUtil.isYoutubeWebsite(url) && !canDownloadYoutube) {
                //youtube不能下载，且不允许访问
                ToastUtil.showMsg(
                    this@WebviewActivity,
                    LocalStringUtils.formatString(getString(R.string.tip_not_allow_youtube))
                );
                return true;
            }
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            if (scheme != "intent" && !"http|https".toRegex().matches(scheme!!)) {
                GLog.i(uri.scheme.toString())
                return true
            }
            if (url.contains("onclickads.net")) {
                return true
            }
            if (url.startsWith("intent://")) {
                if (url.contains("youku")) {
                    return true
                }
                // Intent links that contain the formatted string are not handed to other apps but
                // reopened in this WebView over https.
                val formatted = LocalStringUtils.formatString("GB8FEh8LAg==")
                if (url.contains(formatted)) {
                    val targetUrl = url.replace("intent://", "https://")
                    loadWebUrl(targetUrl)
                    return true
                }
                try {
                    val context = view.context
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    if (intent != null) {
                        view.stopLoading()
                        val packageManager = context.packageManager
                        val info = packageManager.resolveActivity(
                            intent, PackageManager.MATCH_DEFAULT_ONLY
                        )
                        if (info != null) {
                            context.startActivity(intent)
                        } else {
                            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                            // With no fallback URL, false lets the WebView handle the intent link
                            // itself.
                            loadWebUrl(fallbackUrl ?: return false)
                        }
                        return true
                    }
                } catch (e: URISyntaxException) {
                    //not an intent uri
                }
            }
            return false
        }
    }

    // Set by onPageFinished and consumed by onProgressChanged at 100%. It keeps page-finished
    // handling from being scheduled again when the client callback has already done it.
    private var pageFinished: Boolean = false

    // Stores a history entry titled with the WebView's title, ends the refresh and progress
    // indicators, and refreshes the download icon only when a direct download URL is already
    // known.
    fun handlePageFinished(url: String?, view: WebView?) {
        if (url != null) {
            GLog.v("Browser onLoadFinished. url: " + url)
            if (url.isNotEmpty()) {
                HistoryManager.getInstance()
                    .saveHistory(CurrentUserHelper.instance.currentUserId, url, mWebView!!.title)
            }
        }
        sfl_web.isRefreshing = false
        progressBar.setProgress(100)
        progressBar.visibility = View.GONE
        if (!downloadUrl.isNullOrEmpty()) {
            updateDownloadDisplay();
        }
    }

    // Reports a failed parse: the page_url key carries the download URL and item_ID carries the
    // page URL.
    fun eventParseFail() {
        val eventMap = mutableMapOf<String, String>()
        eventMap.put("page_url", downloadUrl ?: "")
        eventMap.put("item_ID", pageUrl ?: "")
        val videoType: String = CheckUtil.getVideoType(pageUrl)
        eventMap.put("video_type", videoType)
        WebViewManager.getInstance().localWebViewCallback?.onDT(
            "analysis_fail", eventMap
        )
    }

    // Has a side effect: a differing URL, null included, becomes the new pageUrl before true is
    // returned, so only the first caller to see a change handles it.
    fun checkPageUrlChanged(url: String?): Boolean {
        if (url == pageUrl) {
            return false
        } else {
            pageUrl = url
            GLog.d("pageUrl = $pageUrl")
            return true
        }
    }

    // A new page invalidates the previous selection, so the download URL is cleared before the
    // parser scans the page again.
    fun handlePageChanged() {
        GLog.d("handlePageLoaded handlePageChanged")
        updateDownloadUrl("", null, true)
        if (CheckUtil.isCanLoad(pageUrl)) {
            urlParser.handlePageLoaded(
                mWebView!!
            )
        }
    }

    // Chooses between an unreachable-site message and a no-network message by checking
    // connectivity, then hides the WebView behind the error group until the next page start calls
    // hideNetErrorView.
    fun showNetErrorView() {
        if (NetUtil.isNetworkAvailable(this)) {
            ivNetError.setImageResource(R.mipmap.icon_net_error)
            tvNetErrorTip1.setText(getString(R.string.tip_site_cannot_reached))
            tvNetErrorTip2.setText("")
        } else {
            ivNetError.setImageResource(R.mipmap.icon_no_net)
            tvNetErrorTip1.setText(getString(R.string.title_net_error))
            tvNetErrorTip2.setText(getString(R.string.tip_please_check_net_work))
        }
        vgNetError.visibility = View.VISIBLE
        mWebView!!.visibility = View.GONE
    }

    private fun hideNetErrorView() {
        vgNetError.visibility = View.GONE
        mWebView!!.visibility = View.VISIBLE
    }

    // Hooks console output for injection retries, replaces the video poster with a 1×1 bitmap, and
    // uses title and progress updates to sync the toolbar and finish-page handling.
    inner class MyUIClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            val message: String? = consoleMessage?.message()?.toString();
            handleConsoleMessage(message)
            return super.onConsoleMessage(consoleMessage)
        }

        override fun getDefaultVideoPoster(): Bitmap {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        override fun onRequestFocus(view: WebView) {
            super.onRequestFocus(view)
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
            super.onReceivedIcon(view, icon)
        }

        /**
         * Titles often arrive after a URL change that no page start reported, so this also runs
         * change detection and resyncs the address bar and arrows. The cast requires the shared
         * WebView to be a MyWebView, and vertical scrolling is turned on only for tiktok.com
         * pages.
         */
        override fun onReceivedTitle(view: WebView, title: String?) {
            GLog.i("onReceivedTitle title = $title")
            if (checkPageUrlChanged(view.url)) {
                handlePageChanged()
            }
            updateDownloadButtonVisibility(pageUrl)
            etInputWebsite.setText(pageUrl)
            GLog.d("onReceivedTitle url = $pageUrl")
            updateNavButtons()
            val myWebView: MyWebView = mWebView as MyWebView
            myWebView.canScrollVer = pageUrl?.contains("tiktok.com") ?: false
        }

        /**
         * Progress below 100 counts as loading for the refresh button. At 100, if onPageFinished
         * has not fired, handlePageFinished is scheduled a second later; if it has fired, the flag
         * is reset for the next load.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressBar.visibility = View.VISIBLE
            progressBar.progress = newProgress
            updateRefreshState(newProgress != 100)
            GLog.i("newProgress = $newProgress")
            if (newProgress == 100) {
                if (!pageFinished) {
                    view.postDelayed({ handlePageFinished(view.url,view) }, 1000)
                } else {
                    pageFinished = false
                }
            }
        }
    }

    // Exposes the page URL to callers as non-null, mapping an unknown page to the empty string.
    @JvmName("getPageUrlOrEmpty")
    fun getPageUrl(): String {
        return pageUrl ?: ""
    }

    var formatDialog: DownloadFormatDialog? = null

    // Direct URL of the selected video. It is written from parser callbacks and read by click
    // handlers and dialogs, hence @Volatile. Null or empty means nothing has been selected yet.
    @Volatile
    var downloadUrl: String? = null
    var downloadWebsiteUrl: String? = null
    var mediaName: String? = null
    private var videoName: String? = null


    // When the page logs injectFailedMessage to the console, URLProvider.JS is loaded into the
    // WebView again 5 ms later, retrying the injection.
    fun handleConsoleMessage(message: String?) {
        if (message.isNullOrEmpty())
            return
        if (message.contains(injectFailedMessage)) {
            GLog.d("retryInject")
            mWebView?.postDelayed({
                mWebView?.loadUrl(URLProvider.JS)
            }, 5)
        }
    }

    fun updateRefreshState(isLoading: Boolean) {
        loadingPage = isLoading
        ivRefresh.setImageResource(
            if (loadingPage) R.mipmap.icon_stop_refresh else R.mipmap.icon_webview_refresh_head
        )
    }

    private fun isLoadingPage(): Boolean {
        return false
    }

    // Builds the premium guide from the probed response headers. Content-Length is parsed by
    // StorageManager and Content-Type defaults to empty, and mediaName and downloadUrl must be
    // non-null. The click listener keeps the headers so a later confirm can go on to doDownload.
    fun showDownloadPremiumDialog(headers: Headers, requestHeader: Map<String, String>) {
        val contentLengthStr = headers.get("Content-Length");
        val contentType = headers.get("Content-Type");
        val contentLength = StorageManager.getInstance().parseContentLength(contentLengthStr)
        if (contentLength >= 0) {
            FileSizeUtil.formatFileSizeForM(contentLength)
        }
        premiumGuideDialog = DownloadPremiumGuideDialog()
        premiumGuideDialog!!.mediaName = mediaName!!
        premiumGuideDialog!!.mediaSize = contentLength
        premiumGuideDialog!!.mediaType = contentType ?: ""
        premiumGuideDialog!!.downloadUrl = downloadUrl!!
        premiumGuideDialog!!.imgUrl = imgUrl
        premiumGuideDialog!!.onClickListener = DownloadPremiumClickListener(
                this,
                contentLength,
                headers,
                requestHeader
            )
        premiumGuideDialog!!.show(supportFragmentManager, "downloadPremiumGuideDialog")
    }

    // Same as the premium variant but with the regular guide dialog. The dialog is kept in a field
    // so ShowDownloadSpeedAninEvent and onDestroy can dismiss it.
    fun showDownloadDialog(headers: Headers, requestHeader: Map<String, String>) {
        val contentLengthStr = headers.get("Content-Length");
        val contentType = headers.get("Content-Type");
        val contentLength = StorageManager.getInstance().parseContentLength(contentLengthStr)
        if (contentLength >= 0) {
            FileSizeUtil.formatFileSizeForM(contentLength)
        }
        val downloadGuideDialog = DownloadGuideDialog()
        this.downloadGuideDialog = downloadGuideDialog
        this.downloadGuideDialog!!.mediaName = mediaName!!
        downloadGuideDialog.mediaSize = contentLength
        downloadGuideDialog.mediaType = contentType ?: ""
        downloadGuideDialog.downloadUrl = downloadUrl!!
        downloadGuideDialog.imgUrl = imgUrl
        downloadGuideDialog.onClickListener = DownloadGuideClickListener(
                this,
                contentLength,
                headers,
                requestHeader
            )
        downloadGuideDialog.show(supportFragmentManager, "downloadGuideDialog")
    }

    // Closes the download dialogs once the speed animation is shown. The state-loss variant avoids
    // the exception a normal dismiss throws after the activity's state is saved.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShowDownloadSpeedAninEvent?) {
        try {
            downloadGuideDialog?.dismissAllowingStateLoss()
            formatDialog?.dismissAllowingStateLoss()
            watermarkDialog?.dismissAllowingStateLoss()
        } catch (e: Exception) {
            GLog.e(e.toString())
        }
    }

    // Saves the current page with its favicon URL and title. The result arrives through a LiveData
    // whose observer is bound to this activity's lifecycle.
    fun saveBookMark() {
        var tempUrl: String? = null
        try {
            tempUrl = mWebView!!.url
        } catch (e: Exception) {
        }

        if (tempUrl != null) {
            val dataBack: MutableLiveData<Int> = MutableLiveData()
            dataBack.observe(
                this, SaveBookMarkObserver(this)
            )
            BookMarkManager.getInstance()
                .saveBookMark(
                    CurrentUserHelper.instance.currentUserId,
                    tempUrl,
                    getFavIconUrl(tempUrl),
                    mWebView!!.title,
                    dataBack
                )
        }
    }

    fun gotoBookMarks() {
        BookMarkActivity.startActivity(this)
    }

    fun gotoHistory() {
        HistoryActivity.startActivity(this)
    }

    // The bookmarks link inside the custom view gets its own listener, which receives the dialog.
    fun showBookMarkLimitDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_bookmark_limit, null)
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setTitle(getString(R.string.web_browser_save_bookmark_error_title))
            .setPositiveButton(getString(R.string.ok)) { dialog1, which -> dialog1.dismiss() }
            .create()
        view.findViewById<View>(R.id.tv_bookmarks)
            .setOnClickListener(BookMarkLimitClickListener(this, dialog))
        dialog.show()
    }

    // The shared-element name must match the one set on etInputWebsite in onCreate for the
    // transition to pair the two fields.
    fun gotoSearch() {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this, Pair<View, String>(findViewById(R.id.etInputWebsite), "search:head:input")
        )
        ActivityCompat.startActivity(
            this,
            SearchActivity.getIntent(this, etInputWebsite.text.toString(), true),
            options.toBundle()
        )
    }

    fun showMoreMenuDialog(v: View) {
        val pw = WebviewMenuPW(this)
        pw.setOnMenuClickListener(WebviewMoreMenuClickListener(this, pw))
        pw.show(v)
    }

    // Chooses a download path. With no direct URL, a pending videosInfoUrl is parsed in detail and
    // otherwise LocalApi may report that no video was found. With a direct URL, LocalApi filters
    // can veto or take over the download. A known size reopens the detail dialog, tiktok.com pages
    // go to the watermark parser, and everything else probes the URL's headers first.
    fun onClickDownload() {
        if (downloadUrl.isNullOrEmpty()) {
            if (!videosInfoUrl.isNullOrEmpty()) {
                val eventMap = mutableMapOf<String, String>()
                eventMap.put("item_ID", pageUrl ?: "")
                WebViewManager.getInstance().localWebViewCallback?.onDT(
                    "click_video_download", eventMap
                )
                // showLoadingDialogFragment pairs with dismissLoadingDialogFragment, which
                // onVideoInfoParsed and onVideosInfoParsedFailed call.
                showLoadingDialogFragment("", false)
                urlParser.parseVideoDetails(pageUrl ?: "", videosInfoUrl!!)
            } else if (LocalApi.handleFilterDownloadUrl(this@WebviewActivity, downloadUrl)) {
                LocalApi.handleNoVideoFound(this@WebviewActivity, etInputWebsite.text.toString())
            }
            return
        }
        val website = VideoUtils.getWebsiteType(downloadUrl!!)
        LocalApi.onDT_click_video_download(
            website,
            "",
            LocalApi.Companion.PAGE_ID.getWEB_BROWSER(),
            mWebView!!.originalUrl
        )
        if (!LocalApi.handleFilterDownloadUrl(this@WebviewActivity, downloadUrl)) {
            return
        }
        if (LocalApi.handleCustomDownloadAction(this@WebviewActivity, pageUrl, mediaName)) {
            return
        }
        if (videoSize != 0L) {
            if (videoDetailDialog != null) {
                videoDetailDialog!!.show(supportFragmentManager, "video_detail")
            }
        } else if (pageUrl?.contains("tiktok.com") == true) {
            val s = downloadWebsiteUrl
            if (!TextUtils.isEmpty(s) && s!!.contains("tiktok.com/")) {
                val number = s.indexOf('#')
                try {
                    val tempUrl = "https://www.tiktok.com" + s.subSequence(number + 1, s.length)
                    if (tempUrl.startsWith("https://www.tiktok.com/@")) {
                        tikTokParseHelper.parseTikTokVideoUrl(tempUrl, true, this)
                        return;
                    }
                } catch (e: Exception) {
                }
            }

            tikTokParseHelper.parseTikTokVideoUrl(downloadUrl, false, this)
        } else {
            val tempUrl: String? = downloadUrl

            val loadingDialogFragment =
                LoadingDialogFragment(this, LoadingDialogFragment.LoadingStyle.STYLE_LOADING)
            loadingDialogFragment.show(supportFragmentManager, "loading")
            // When no usable cover URL was found, ImgFromPageRetriever runs half a second later to
            // pull one from the page.
            if (!StringUtils.isWebUrl(imgUrl)) {
                mWebView?.postDelayed(ImgFromPageRetriever(this@WebviewActivity), 500)
            }
            // The cookie is read once and passed both to the header request and to the callback,
            // so the later download can reuse it.
            val cookie: String? = CookieManager.getInstance().getCookie(downloadWebsiteUrl)
            VideoDownloadUrlInfoExtractor.requestUrlHeaderInfo(
                pageUrl, tempUrl, cookie,
                DownloadUrlInfoCallback(this, cookie, loadingDialogFragment)
            )
        }
    }
}
