/*
 * Holds one click listener that home page rows share, and it dispatches on the id of the clicked
 * view. The see-all id reports an event and opens the site center list with the current language
 * and country code. A callback sends the chosen site through the same routing that grid cells use:
 * WhatsApp, TikTok, a first-time instruction page, or the browser library's web view. The search
 * id reports an event and opens the browser library's search. Clicks on any other id do nothing.
 */
package video.downloaderbrowser.app.home.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.site.center.AllWebsiteActivity
import me.vd.lib.site.center.listener.SiteCenterCallback
import me.vd.lib.site.center.model.HomeWebsiteModel
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.language.LanguageManager
import video.downloaderbrowser.app.setting.SimpleWebViewActivity
import video.downloaderbrowser.app.util.DeviceIdUtils
import video.downloaderbrowser.app.watermark.WatermarkHandleActivity
import video.downloaderbrowser.app.whatsapp.WhatsAppFileActivity

class HomeHolderHelper(val context: Context) {
    private val tag = "HomeHolderHelper"

    /**
     * This is a single instance handed to several views, so its behaviour depends only on v.id.
     */
    var clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.seeAllLl) {
                VDDTUtil.onDT("Recommended_web_all", null)
                val currentSelectLanguage = LanguageManager.instance.currentSelectLanguage
                // Only "in" is rewritten, to "id". Every other selected language passes through
                // unchanged.
                val currentLanguage = if (currentSelectLanguage == "in") "id" else currentSelectLanguage
                VDApplication.get()
                AllWebsiteActivity.startActivity(context, false, currentLanguage, DeviceIdUtils.getCountryCode(), object : SiteCenterCallback {
                    override fun openUrl(webSite: HomeWebsiteModel?) {
                        // A null site from the site center is ignored.
                        webSite?.let {
                            // This is an exact URL match, checked before the "tiktok.com"
                            // substring test.
                            if (it.url == "https://www.whatsapp.com") {
                                WhatsAppFileActivity.start(context)
                            } else if (it.url.contains("tiktok.com")) {
                                WatermarkHandleActivity.launch(context, it.clearWatermark, it.url)
                            } else {
                                // This uses the same MMKV call with a null first argument and the
                                // URL key as GridItemAdapter. A flag cleared through either path
                                // therefore skips the instruction page in the other.
                                val firstInjected = MMKVManager.getInstance().getBoolean(null, it.url, true)
                                if (it.hasInstruction && firstInjected) {
                                    MMKVManager.getInstance().put(null, it.url, false)
                                    // Here the instruction URL is opened as is, without the
                                    // getI18NPage step.
                                    SimpleWebViewActivity.start(context, it.containInstructionUrl, null)
                                } else {
                                    ServicesLoader.load(BrowserLibApi::class.java)?.gotoWebView(context, it.url)
                                }
                            }
                        }
                    }

                    override fun gotoSettingPage(activity: Activity?) {

                    }
                })
            } else if (id == R.id.tvHomeSearch) {
                VDDTUtil.onDT("home_search", null)
                // If the BrowserLibApi service cannot be loaded, the search tap only logs the
                // event.
                ServicesLoader.load(BrowserLibApi::class.java)?.gotoSearch(context)
            }
        }
    }
}
