/*
 * Opens WebviewActivity the way other code does, through BrowserLibApi.gotoWebView from a host
 * activity. It checks typed URLs, enabling download once the page reports a video, recreating the
 * page with a format list open, parsing a TikTok link, and going back. setUp stores the stub
 * server's address under three host keys in MMKV, resets the browser with initBrowser, and
 * registers a WebViewCallback that records back calls in backs. The ShadowWebView from web()
 * exposes the last loaded URL, the WebViewClient and the JavaScript interfaces.
 */
package me.vd.lib.browser

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.browser.api.WebViewCallback
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.webview.WebviewActivity
import me.vd.lib.browser.widget.dialog.DownloadGuideDialog
import me.vd.lib.browser.widget.dialog.WatermarkVideoDialog
import me.vd.lib.download.db.BrowserDownloadTaskDBManager
import me.vd.lib.service.loader.ServicesLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import me.vd.lib.browser.model.video.MultiVideoInfo
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer
import video.downloaderbrowser.app.AppInitBrowserWebViewCallback
import video.downloaderbrowser.app.MainActivity

/** The browser page, driven as a page would drive it. */
@RunWith(RobolectricTestRunner::class)
class BrowserPageTest {
    private lateinit var server: StubServer
    /**
     * Each context passed to onWebViewBack is recorded, so a test can tell whether leaving went
     * through the callback.
     */
    private val backs = mutableListOf<Context>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        MMKVManager.init(app)
        // All three keys get the stub's address before initBrowser runs.
        for (k in listOf("KEY_HOST", "KEY_SUGGEST_HOST", "KEY_TIKTOK_API_HOST")) MMKVManager.getInstance().put(null, k, server.baseUrl())
        initBrowser(app)
        ServicesLoader.load(BrowserLibApi::class.java)!!.setWebViewCallback(object : WebViewCallback {
            override fun onFilterDownloadUrl(context: Context, downloadUrl: String) = true
            override fun onWebViewBack(context: Context) { backs.add(context) }
            override fun onDownloadComplete(context: Context, pageUrl: String) {}
            override fun onClickDownloadSpeed(context: Context) {}
            override fun onClickDownloadNoVideoFound(context: Context, url: String) {}
            override fun onNewDownloadStart() {}
            override fun onDT(eventName: String?, map: Map<String, Any?>?) {}
            override fun onDTPageView(pageName: String) {}
            override fun onDTAddBookMark(url: String) {}
            override fun onDTLoadUrl(url: String) {}
        })
    }

    @After
    fun tearDown() {
        server.stop()
        // The callback is cleared on the singleton so the next test starts without it.
        WebViewManager.getInstance().localWebViewCallback = null
    }

    /**
     * Unlike BrowserListsTest's waitFor, this one always advances the clock 50 ms per round and
     * gives up after 10 seconds.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(30)
        }
        assertTrue(what())
    }

    private fun openPage(url: String): WebviewActivity = pageController(url).get()

    /**
     * gotoWebView fires an intent from a throwaway host. The test checks that it targets
     * WebviewActivity and builds that activity from it. The controller is returned so a test can
     * drive lifecycle steps.
     */
    private fun pageController(url: String): ActivityController<WebviewActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServicesLoader.load(BrowserLibApi::class.java)!!.gotoWebView(host, url)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebviewActivity::class.java, intent).setup()
    }

    /**
     * mWebView must already exist, so this is used only after setup.
     */
    private fun web(a: WebviewActivity) = shadowOf(a.mWebView!!)

    @Test
    fun openUrlFromApi() {
        val url = server.baseUrl() + "pages/index.html"
        val a = openPage(url)
        // The shadow records loadUrl calls, so the URL loaded at creation can be read back.
        assertEquals(url, web(a).lastLoadedUrl)
    }

    @Test
    fun typedUrlLoadsAndBadInputToasts() {
        val a = openPage(server.baseUrl())
        val et = a.findViewById<EditText>(R.id.etInputWebsite)
        et.requestFocus()
        // A full URL typed and sent with the search action loads as is.
        et.setText(server.baseUrl() + "pages/video.html")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(server.baseUrl() + "pages/video.html", web(a).lastLoadedUrl)
        // Blank input shows the enter-url toast and loads nothing, so the last URL is still the
        // video page.
        et.setText("   ")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(a.getString(R.string.tip_enter_url), ShadowToast.getTextOfLatestToast())
        assertEquals(server.baseUrl() + "pages/video.html", web(a).lastLoadedUrl)
    }

    @Test
    fun videoSeenByPageEnablesDownloadAndStartsTask() {
        val a = openPage(server.baseUrl() + "pages/video.html")
        val button = a.findViewById<ImageView>(R.id.ivDownLoad2)
        // Before the page reports a video, the download button shows the unclick image.
        assertEquals(R.mipmap.icon_download_unclick, shadowOf(button.drawable).createdFromResId)
        val page = server.baseUrl() + "pages/video.html"
        val view = a.mWebView!!
        // The WebViewClient callbacks are called by hand in page order, because the shadow WebView
        // loads no page.
        web(a).webViewClient.apply { onPageStarted(view, page, null); onLoadResource(view, page); onPageFinished(view, page) }
        // After the page finishes, the activity injects script through a javascript: load.
        waitFor { web(a).lastLoadedUrl.startsWith("javascript:") }
        ReflectionHelpers.setField(web(a), "originalUrl", page) // a javascript: load leaves a real WebView's URL as it was
        val video = server.baseUrl() + "media/clip.mp4"
        // The page's bridge is fetched by its registered name, and downloadVideo is invoked by
        // reflection with the video URL and an icon URL, as the page's script would call it.
        val bridge = web(a).getJavascriptInterface("CommonWsBrige")
        bridge.javaClass.getMethod("downloadVideo", String::class.java, String::class.java)
            .invoke(bridge, video, server.baseUrl() + "favicon/x.png")
        // The button switches to the enabled image once the video is known.
        waitFor { shadowOf(button.drawable).createdFromResId == R.mipmap.icon_download }

        // Free space is registered for the data directory so the storage check passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000)
        button.performClick()
        waitFor { a.supportFragmentManager.findFragmentByTag("downloadGuideDialog") is DownloadGuideDialog }
        val dialog = a.supportFragmentManager.findFragmentByTag("downloadGuideDialog") as DownloadGuideDialog
        // The guide dialog carries the URL sent through the bridge.
        assertEquals(video, dialog.downloadUrl)
        dialog.requireDialog().findViewById<android.view.View>(R.id.tvDownloadStart).performClick()
        // Tapping start stores a download task whose source is the video URL.
        waitFor { BrowserDownloadTaskDBManager.getInstance().isSourceUrlExist(video) }
    }

    /** A format list open when the page is rebuilt after the process was ended has lost its video, so it closes instead of crashing. */
    @Test
    fun formatListClosesWhenPageIsRecreated() {
        val controller = pageController(server.baseUrl() + "pages/video.html")
        // Reporting a multi-format video opens the format list fragment.
        controller.get().onMultiFormatVideoUriFind(MultiVideoInfo("clip", "", "video.html"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("download format videos") != null)
        val saved = Bundle()
        // Pausing, stopping and saving state fill the bundle as the system would before ending the
        // process.
        controller.pause().stop().saveInstanceState(saved)
        // setup(saved) hands the bundle to the new activity, so the fragment manager restores the
        // saved format list.
        val restored = Robolectric.buildActivity(WebviewActivity::class.java, controller.intent).setup(saved).get()
        shadowOf(Looper.getMainLooper()).idle()
        // The restored format list has closed itself.
        assertNull(restored.supportFragmentManager.findFragmentByTag("download format videos"))
    }

    @Test
    fun tiktokLinkParsesToWatermarkDialog() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Both calls pass true, and the parse requests go to the stub stored under the TikTok API
        // host key.
        ServicesLoader.load(BrowserLibApi::class.java)!!.createTikTokVideoParseUtil(host, true)
            .parseTikTokVideoUrl("https://www.tiktok.com/@someone/video/7123", true)
        // The parse ends by showing the watermark choice dialog under the tag video_chose.
        waitFor { host.supportFragmentManager.findFragmentByTag("video_chose") != null }
        // No free space: the download is refused with a toast (from OkHttp's thread) and the loading dialog closes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0)
        (host.supportFragmentManager.findFragmentByTag("video_chose") as WatermarkVideoDialog).requireDialog()
            .findViewById<android.view.View>(R.id.tv_download_watermark).performClick()
        // The OkHttp dispatcher of GDownload's client counts running and queued calls, and the
        // loop waits until the download request is done.
        val calls = me.vd.lib.download.core.GDownload.getClient().dispatcher()
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) Thread.sleep(10)
        // The main looper then runs the toast and the loading-dialog dismissal posted from that
        // thread.
        waitFor { ShadowToast.getTextOfLatestToast() == host.getString(R.string.tip_not_enough_storage) && host.supportFragmentManager.findFragmentByTag("loading") == null }
    }

    @Test
    fun backWithoutHistoryLeavesThroughHost() {
        val a = openPage(server.baseUrl())
        // With history, back goes back in the WebView and does not reach onWebViewBack.
        web(a).setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, web(a).goBackInvocations)
        assertTrue(backs.isEmpty())
        web(a).setCanGoBack(false)
        // Without history, back goes to the app's own callback, which starts MainActivity.
        ServicesLoader.load(BrowserLibApi::class.java)!!.setWebViewCallback(AppInitBrowserWebViewCallback())
        a.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The page is not finished when it hands off to MainActivity.
        assertFalse(a.isFinishing)
    }
}
