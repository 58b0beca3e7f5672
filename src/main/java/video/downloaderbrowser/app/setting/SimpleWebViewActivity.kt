/*
 * Shows one web page in an activity with a back button, a title bar and a progress bar. A caller
 * opens it through start, which passes a URL and a title as intent extras. onCreate configures the
 * WebView, registers a JavaScript bridge and loads the page only when the URL passes the null and
 * TextUtil checks. After that, the page title replaces the header text and load progress drives
 * the bar. The page's script can use the bridge to hand a link to the browser library's WebView,
 * close this screen or read the device language.
 */
package video.downloaderbrowser.app.setting

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.vdutils.utils.TextUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.eventtrack.VDDTUtil

class SimpleWebViewActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys must match the ones read in onCreate; a null url means nothing is loaded,
         * and a null name leaves the title empty.
         */
        fun start(context: Context, url: String?, name: String?) {
            val intent = Intent()
            intent.setClass(context, SimpleWebViewActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_name", name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        // These settings are applied before loadUrl, so the first page already runs with
        // JavaScript and DOM storage enabled and the cache bypassed; pinch zoom works while the
        // on-screen zoom buttons stay hidden.
        findViewById<WebView>(R.id.wv).settings.let {
            it.javaScriptEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            it.setSupportZoom(true)
            it.builtInZoomControls = true
            it.displayZoomControls = false
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            it.allowFileAccess = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.loadsImagesAutomatically = true
            it.defaultTextEncodingName = "utf-8"

            it.setAppCacheEnabled(false)
            it.domStorageEnabled = true
        }
        // Page script reaches the JSInterface methods through the object name AndroidJS, for
        // example AndroidJS.closeActivity().
        findViewById<WebView>(R.id.wv).addJavascriptInterface(JSInterface(), "AndroidJS")

        val url = intent.getStringExtra("extra_url")
        val name = intent.getStringExtra("extra_name")
        GLog.d("url = $url")
        findViewById<TextView>(R.id.tv_title).text = name
        // If url is null or TextUtil rejects it, no page is loaded and no clients are attached, so
        // the screen shows only the name from the intent.
        url?.let {
            if (!TextUtil.isNull(it)) {
                findViewById<WebView>(R.id.wv).loadUrl(it)
                findViewById<WebView>(R.id.wv).webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // The bar is filled to 100 and then hidden; onProgressChanged makes it
                        // visible again on the next progress update.
                        findViewById<ProgressBar>(R.id.progressBar).progress = 100
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                    }

                    // Navigation inside the page is blocked; links go through the JS interface
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        return true
                    }
                }

                findViewById<WebView>(R.id.wv).webChromeClient = object : WebChromeClient() {
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        super.onReceivedTitle(view, title)
                        // When the page reports its own title, it replaces the name passed in the
                        // intent.
                        findViewById<TextView>(R.id.tv_title).text = title
                    }

                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // Each progress update shows the bar and sets its value; for example, 40
                        // shows 40 percent until onPageFinished hides the bar.
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                    }
                }
            }
        }
    }

    inner class JSInterface {
        @JavascriptInterface
        fun jumpUrl(url: String) {
            // The work is posted through a view and runs 100 ms later on the UI thread, where
            // starting another screen and calling finish belong.
            findViewById<ProgressBar>(R.id.progressBar).postDelayed({
                // Any URL containing "facebook", such as a sign-in link, logs a signin_facebook
                // event before it is opened.
                if (url.contains("facebook")) {
                    VDDTUtil.instance.onDT("signin_facebook", null)
                }
                // If ServicesLoader returns null, the safe call skips navigation, but the activity
                // still finishes.
                ServicesLoader.load(BrowserLibApi::class.java)?.gotoWebView(this@SimpleWebViewActivity, url)
                finish()
            }, 100)
        }

        @JavascriptInterface
        fun closeActivity() {
            // This closes the activity at once, without the delay and posting that jumpUrl uses.
            finish()
        }

        @JavascriptInterface
        fun getLanguage(): String {
            // Hands the page the language stored in the application's device model.
            return VDApplication.get().deviceModel.language
        }
    }
}
