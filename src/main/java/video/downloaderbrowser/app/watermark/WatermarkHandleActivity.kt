/*
 * Hosts a screen where the user enters or pastes a TikTok link and asks the browser library's
 * TikTok parser to handle it, in either a watermark-free or a standard mode chosen by the
 * launching intent. The launch helpers put the mode, a website URL and an optional video URL into
 * intent extras, which onCreate reads into fields. Each resume posts a prefill step that first
 * uses any intent-supplied video URL once and then falls back to a TikTok link from the clipboard.
 * Parsing always goes through parseInputUrl, which validates the input field before handing it on.
 */
package video.downloaderbrowser.app.watermark

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.browser.api.parse.TikTokVideoParseUtil
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.vdutils.utils.StringUtils
import me.vd.lib.vdutils.utils.ToastUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.util.ClipboardUtil
import video.downloaderbrowser.app.util.ViewUtils
import video.downloaderbrowser.app.widget.InputEditText
import video.downloaderbrowser.app.widget.MenuActionEditText

class WatermarkHandleActivity : BaseActivity() {

    /**
     * Set from the intent in onCreate; it picks which tip, button text, button background and
     * availability icon are shown.
     */
    private var watermarkless = false
    private var websiteUrl: String? = null
    /**
     * Cleared by prefillInput after its first use, so only the first resume parses it
     * automatically.
     */
    private var tiktokVideoUrl: String? = null
    /**
     * Stays null when no BrowserLibApi service loads; parse requests then do nothing because of
     * the safe call.
     */
    private var parseUtil: TikTokVideoParseUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_handle)
        parseUtil = ServicesLoader.load(BrowserLibApi::class.java)
            ?.createTikTokVideoParseUtil(this, true)

        watermarkless = intent.getBooleanExtra(extraWatermarkless, false)
        websiteUrl = intent.getStringExtra(extraWebsiteUrl)
        tiktokVideoUrl = intent.getStringExtra(extraTiktokVideoUrl)

        findViewById<TextView>(R.id.tv_title)
            .setText(R.string.title_tiktok_download_video)
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { finish() }

        findViewById<MenuActionEditText>(R.id.etInput)
            .hint = getString(R.string.watermark_url_hint)

        // The two branches set the same four views, so a new mode-dependent view must be handled
        // in both.
        if (watermarkless) {
            findViewById<TextView>(R.id.tv_watermark_tips).visibility = View.GONE
            findViewById<TextView>(R.id.btn_parse)
                .text = getString(R.string.watermark_download_no_watermark_video)
            findViewById<TextView>(R.id.btn_parse)
                .setBackgroundResource(R.drawable.bg_home_tip)
            findViewById<ImageView>(R.id.iv_available).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_watermark_tips).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.btn_parse).text =
                getString(R.string.watermark_download_video)
            findViewById<TextView>(R.id.btn_parse)
                .setBackgroundResource(R.drawable.bg_download_start)
            findViewById<ImageView>(R.id.iv_available)
                .visibility = View.GONE
        }

        // The click logs the trimmed input, then parseInputUrl reads the field again itself and
        // validates it.
        findViewById<TextView>(R.id.btn_parse).setOnClickListener {
            val url =
                findViewById<MenuActionEditText>(R.id.etInput)
                    .text.toString().trim()
            val map = mutableMapOf<String, String>()
            map["item_ID"] = url
            VDDTUtil.instance.onDT("download_tiktok", map)
            parseInputUrl(this)
        }
        findViewById<LinearLayout>(R.id.ll_goto_tiktok).setOnClickListener {
            VDDTUtil.instance.onDT("visit_tiktok", null)
            // The !! requires the intent to carry a website URL; launchForTiktokUrl always sets
            // one, while launch passes its nullable argument through.
            ServicesLoader.load(BrowserLibApi::class.java)
                ?.gotoWebView(this, websiteUrl!!)
        }
        findViewById<LinearLayout>(R.id.cl_root).setOnClickListener {
            ViewUtils.hideKeyboard(this)
        }
        findViewById<InputEditText>(R.id.et_link_address)
            .inputEditTextListener = object : InputEditText.InputEditTextListener {
                // Clearing the link field logs the current etInput text as the item ID.
                override fun onClear() {
                    val map = mutableMapOf<String, String>()
                    map["item_ID"] =
                        findViewById<MenuActionEditText>(R.id.etInput).text.toString()
                            .trim()
                    VDDTUtil.instance.onDT("tiktok_link_cancel", map)
                }
            }

        findViewById<MenuActionEditText>(R.id.etInput)
            .onMenuItemClickListener = object : MenuActionEditText.OnMenuItemClickListener {
                override fun onPaste(text: String) {
                    GLog.d(text)
                    val map = mutableMapOf<String, String>()
                    map["item_ID"] = text.trim()
                    VDDTUtil.instance.onDT("tiktok_link_hand_paste", map)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the prefill until the view's queued work runs; since it runs on every
        // resume, a valid clipboard link is written into the field each time the screen returns.
        findViewById<MenuActionEditText>(R.id.etInput).post {
            prefillInput(this@WatermarkHandleActivity)
        }
    }

    companion object {
        /**
         * Keys are prefixed with the class name and are shared by the launch helpers and onCreate.
         */
        private val extraWatermarkless = "WatermarkHandleActivity.watermarkless"

        private val extraWebsiteUrl = "WatermarkHandleActivity.website_url"

        private val extraTiktokVideoUrl = "WatermarkHandleActivity.tiktok_video_url"

        private fun isValidTiktokUrl(url: String): Boolean {
            // Both checks must pass; a web URL such as one on news.example fails the TikTok check.
            return StringUtils.isWebUrl(url) && isTiktokUrl(url)
        }

        fun parseInputUrl(activity: WatermarkHandleActivity) {
            val url = activity.findViewById<MenuActionEditText>(R.id.etInput).text.toString().trim()
            // Invalid input only shows a toast and leaves the field as it is.
            if (!isValidTiktokUrl(url)) {
                ToastUtil.showMsg(
                    activity,
                    activity.getString(R.string.watermark_error_website)
                )
                return
            }
            // What happens with the parsed result is left to parseUtil; nothing here waits for or
            // reads it.
            activity.parseUtil?.parseTikTokVideoUrl(url, true)
        }

        // Uses the URL passed in the intent once and parses it; otherwise pastes a TikTok link from the clipboard.
        fun prefillInput(activity: WatermarkHandleActivity) {
            if (!activity.tiktokVideoUrl.isNullOrEmpty()) {
                val input = activity.findViewById<MenuActionEditText>(R.id.etInput)
                input.setText(activity.tiktokVideoUrl)
                // The 200 ms delay lets the new text settle before parseInputUrl reads it back
                // from the field.
                input.postDelayed({ parseInputUrl(activity) }, 200)
                // Without this reset, every later resume would refill and reparse the same URL.
                activity.tiktokVideoUrl = null
                return
            }

            val clip = ClipboardUtil.getClipboardText(
                VDApplication.get()
            )
                .trim()
            // Clipboard text is only filled in, not parsed; non-TikTok text leaves the field
            // unchanged.
            if (isValidTiktokUrl(clip)) {
                val map = mutableMapOf<String, String>()
                map.put("item_ID", clip)
                VDDTUtil.instance.onDT(
                    "tiktok_link_auto_paste", map
                )
                activity.findViewById<MenuActionEditText>(R.id.etInput).setText(clip)
            }
        }

        /**
         * No video URL extra is set here, so the screen only prefills from the clipboard.
         */
        fun launch(context: Context, watermarkless: Boolean, websiteUrl: String?) {
            val intent = Intent(context, WatermarkHandleActivity::class.java)
            intent.putExtra(extraWatermarkless, watermarkless)
            intent.putExtra(extraWebsiteUrl, websiteUrl)
            context.startActivity(intent)
        }

        fun launchForTiktokUrl(context: Context, tiktokVideoUrl: String?) {
            val intent = Intent(context, WatermarkHandleActivity::class.java)
            intent.putExtra(extraWatermarkless, true)
            // Fixed website URL used by the go-to-TikTok row for this launch path.
            intent.putExtra(extraWebsiteUrl, "https://www.tiktok.com/trending")
            intent.putExtra(extraTiktokVideoUrl, tiktokVideoUrl)
            context.startActivity(intent)
        }

        fun isTiktokUrl(url: String?): Boolean {
            return url != null && url.contains("tiktok.com")
        }
    }
}
