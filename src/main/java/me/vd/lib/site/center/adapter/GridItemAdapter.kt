/*
 * Binds the website entries of one site-navigation tab into a grid and reports clicks on them. For
 * each item, onBindData loads the icon through ImageLoader, sets the name, and installs a click
 * listener. The listener forwards the model to the site-center callback when one is registered,
 * then logs a tracking event with the item position, URL and tab title. createItemView inflates
 * the same row layout for every item.
 */
package me.vd.lib.site.center.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.util.HashMap
import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.site.center.R
import me.vd.lib.site.center.SiteCenterManager
import me.vd.lib.site.center.model.HomeWebsiteModel

/**
 * 网址导航每一个网址显示adapter
 */
class GridItemAdapter(
    listData: List<HomeWebsiteModel>,
    var tabTitle: String?,
    private val context: Context,
) : EasySingleRvAdapter(listData) {

    override fun onBindData(holder: EasyRViewHolder?, item: Any?, i: Int) {
        // The cast throws if an item is not a HomeWebsiteModel, including when it is null, so the
        // list passed in must hold only that type.
        val model = item as HomeWebsiteModel
        val ivWebsiteIcon = holder?.itemView?.findViewById<ImageView>(R.id.ivWebsiteIcon)
        val tvWebsiteName = holder?.itemView?.findViewById<TextView>(R.id.tvWebsiteName)
        holder?.itemView?.findViewById<View>(R.id.websiteIconBgIv)
        ivWebsiteIcon?.visibility = View.VISIBLE
        ImageLoader.load(context,
            model.picUrl,
            ivWebsiteIcon,
            ImageLoadOptions.Builder()
                .setWidth(R.mipmap.icon_website_default)
                .setHeight(R.mipmap.icon_website_default)
                .build())
        tvWebsiteName?.text = model.name
        //点击事件
        holder?.getConvertView()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //点击事件
                if (SiteCenterManager.getInstance().siteCenterCallback != null) {
                    SiteCenterManager.getInstance().siteCenterCallback.openUrl(model)
                }
                // Tracking runs even when no callback is registered; the item's URL is passed as
                // the webname value, and a null tab title is reported as an empty string.
                onDT(i, model.url, tabTitle ?: "")
            }
        })
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        //创建一个view
        var view: View =
            LayoutInflater.from(context).inflate(R.layout.holder_home_recommend_website, parent, false)
        return view
    }

    /**
     * 网址导航点击上报dt
     * @param count：当前是第几个网址
     * @param webname：网址名称
     * @param type：tab名称
     */
    fun onDT(count: Int, webname: String, type: String) {
        val map: HashMap<String, String> = HashMap()
        map["count"] = count.toString()
        map["webname"] = webname
        map["type"] = type
        GLog.d("dt event = click_webcenter_web, count =$count, webname=$webname, type=$type")
        // If no IDataTracker implementation is loaded, the event is only written to the debug log
        // and nothing is sent.
        val dataTracker = ServicesLoader.load(IDataTracker::class.java)
        dataTracker?.logEvent("click_webcenter_web", map)
    }
}
