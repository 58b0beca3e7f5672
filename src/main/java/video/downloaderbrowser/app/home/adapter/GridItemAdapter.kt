/*
 * Shows a list of website entries as grid cells, each with an icon and a name, and decides what a
 * tap on a cell opens. createItemView inflates each cell, and onBindData fills it in and replaces
 * its click listener. A tap logs the site and then picks one destination in a fixed order: the
 * WhatsApp file screen, the TikTok watermark screen, a one-time instruction page, or the browser
 * library's web view. Whether the instruction page has been shown is stored per site URL in MMKV.
 */
package video.downloaderbrowser.app.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.service.loader.ServicesLoader
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.language.LanguageManager
import video.downloaderbrowser.app.model.home.HomeWebsiteModel
import video.downloaderbrowser.app.setting.SimpleWebViewActivity
import video.downloaderbrowser.app.watermark.WatermarkHandleActivity
import video.downloaderbrowser.app.whatsapp.WhatsAppFileActivity

class GridItemAdapter(listData: MutableList<HomeWebsiteModel>, private val context: Context) : EasySingleRvAdapter(listData) {
    /**
     * These two fields hold the views of whichever cell was created or bound most recently.
     * onBindData looks them up again from its own holder before using them.
     */
    private var picView: ImageView? = null
    private var nameView: TextView? = null

    override fun onBindData(holder: EasyRViewHolder?, model: Any?, position: Int) {
        (model as HomeWebsiteModel).let {
            val picUrl = it.picUrl
            val optionBuilder = ImageLoadOptions.Builder()
            // The default website icon is used as the placeholder while picUrl loads.
            optionBuilder.setPlaceholder(ContextCompat.getDrawable(context, R.mipmap.icon_website_default))
            picView = holder?.convertView?.findViewById(R.id.ivPicView)
            nameView = holder?.convertView?.findViewById(R.id.tvName)
            ImageLoader.load(context, picUrl, picView, optionBuilder.build())
            nameView?.text = it.name

            holder?.convertView?.run {
                // The listener is set again on every bind, so a recycled cell always routes to the
                // model it currently shows, captured as it.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val paramMap = LinkedHashMap<String, String>()
                        paramMap["website"] = it.url
                        VDDTUtil.onDT("click_recommended_site", paramMap)
                        if (it.url == "https://www.whatsapp.com") {
                            WhatsAppFileActivity.start(this@GridItemAdapter.context)
                        } else if (it.url.contains("tiktok.com")) {
                            WatermarkHandleActivity.launch(this@GridItemAdapter.context, it.clearWatermark, it.url)
                        } else {
                            // The flag is keyed by the site URL and defaults to true when absent.
                            // The first tap on a site therefore reads true.
                            val firstInjected = MMKVManager.getInstance().getBoolean(null, it.url, true)
                            if (it.hasInstruction && firstInjected) {
                                // The flag is cleared before the page opens. Example: the first
                                // tap on a site with instructions shows the page, and the second
                                // tap reads false and goes to the web view.
                                MMKVManager.getInstance().put(null, it.url, false)
                                // The instruction URL is passed through getI18NPage before it is
                                // opened.
                                SimpleWebViewActivity.start(this@GridItemAdapter.context, LanguageManager.instance.getI18NPage(it.containInstructionUrl), null)
                            } else {
                                // If ServicesLoader returns null, the tap only logs the event and
                                // opens nothing.
                                ServicesLoader.load(BrowserLibApi::class.java)?.gotoWebView(this@GridItemAdapter.context, it.url)
                            }
                        }
                    }
                })
            }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        // The view is inflated against parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(context).inflate(R.layout.holder_home_website, parent, false)
        picView = view.findViewById(R.id.ivPicView)
        nameView = view.findViewById(R.id.tvName)
        return view
    }
}
