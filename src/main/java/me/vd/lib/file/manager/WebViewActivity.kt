/*
 * Shows a web page full screen in a WebView, with a back button, a title bar and a progress bar.
 * startActivity passes a url and a display name as the extras extra_url and extra_name; onCreate
 * reads them back, shows the name as the first title, configures the WebView settings and
 * registers a JavaScript bridge under the name AndroidJS. Only when TextUtil.isNull reports a url
 * does it load the page and attach the clients, so without a url the view stays empty and the
 * title stays as the name. While a page loads the chrome client replaces the title with the page's
 * own title and drives the progress bar, and the view client hides the bar when loading finishes.
 */
package me.vd.lib.file.manager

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

import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.log.glog.Logger
import me.vd.lib.vdutils.utils.TextUtil

class WebViewActivity : BaseActivity() {
    companion object {
        /**
         * Either argument may be null; onCreate copes with a null url by skipping the load and
         * with a null name by leaving the title empty.
         */
        fun startActivity(context: Context, url: String?, name: String?) {
            val intent = Intent()
            intent.setClass(context, WebViewActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_name", name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_file_manager_activity_web_view)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val titleMenu = findViewById<TextView>(R.id.btn_title_menu)
        // The menu button in the shared title layout is not used on this screen.
        titleMenu.visibility = View.GONE

        // The same WebView is looked up again further down by id rather than kept in a variable;
        // all lookups return this one view.
        val settings = findViewById<WebView>(R.id.wv).settings

        settings.javaScriptEnabled = true

        settings.javaScriptCanOpenWindowsAutomatically = true

        // Together with overview mode, pages are laid out to their viewport width and first shown
        // zoomed out to fit the screen.
        settings.useWideViewPort = true

        settings.loadWithOverviewMode = true

        settings.setSupportZoom(true)

        settings.builtInZoomControls = true

        // Pinch zoom stays available through the built-in controls while their on-screen buttons
        // are hidden.
        settings.displayZoomControls = false

        // Every load goes to the network instead of reusing cached responses.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        settings.setAllowFileAccess(true)

        settings.javaScriptCanOpenWindowsAutomatically = true

        settings.loadsImagesAutomatically = true

        settings.defaultTextEncodingName = "utf-8"

        settings.setAppCacheEnabled(false)

        settings.domStorageEnabled = true

        // Page scripts can call the JSInterface methods marked with JavascriptInterface as
        // AndroidJS.methodName, for example AndroidJS.closeActivity().
        findViewById<WebView>(R.id.wv).addJavascriptInterface(JSInterface(), "AndroidJS")

        val url = intent.getStringExtra("extra_url")
        val name = intent.getStringExtra("extra_name")
        Logger.d("url = $url")
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = name
        // When the url is null or counted as empty, nothing loads and no clients are attached, so
        // the progress bar keeps whatever state the layout gives it.
        if (!TextUtil.isNull(url)) {
            findViewById<WebView>(R.id.wv).loadUrl(url)
            findViewById<WebView>(R.id.wv).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Forces the bar to full before hiding it, so a later display starts from the
                    // value set by the next onProgressChanged.
                    findViewById<ProgressBar>(R.id.progressBar).progress = 100
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                // Returning true for every url tells the WebView the app has taken the navigation,
                // so link clicks and redirects routed here are not followed and the page stays on
                // the loaded url.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return true
                }
            }
            findViewById<WebView>(R.id.wv).webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    val tvTitle = findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = title
                }

                // Called repeatedly with values from 0 to 100 while loading; each call makes the
                // bar visible again, and onPageFinished hides it at the end.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                }
            }
        }
    }

    /**
     * Inner class so its methods can reach the activity's finish; the methods run when page script
     * calls them through the AndroidJS bridge.
     */
    inner class JSInterface() {

        @JavascriptInterface
        fun jumpUrl(newUrl: String?) {
            finish()
        }

        /**
         * Lets the page close this screen, the same effect as the back button.
         */
        @JavascriptInterface
        fun closeActivity() {
            finish()
        }

        @JavascriptInterface
        fun getLanguage(): String {
            return ""
        }

    }


}
