/*
 * Shows website entries as rows of a recycler list, each with a name, a URL and an icon, and
 * reports a tap on a row to an optional listener. createItemView inflates each row from the item
 * layout, and onBindData fills it in, fetching the icon from the model's picture URL through the
 * image loader.
 */
package me.vd.lib.browser.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.browser.R
import me.vd.lib.browser.api.WebSiteModel

/**
 *
 * 历史记录adapter
 *
 */
class SearchAdapter(list : MutableList<WebSiteModel>, val context: Context) : EasySingleRvAdapter(list) {

    interface OnItemClickListener {
        fun onClickItem(position: Int)
    }

    var listener: OnItemClickListener? = null

    override fun onBindData(holder: EasyRViewHolder?, o: Any?, position: Int) {
        val download: WebSiteModel? = o as WebSiteModel?
        if (holder != null && download != null) {
            holder.convertView.findViewById<TextView>(R.id.tvWebsiteTitle).text = download.name
            holder.convertView.findViewById<TextView>(R.id.tvWebsiteUrl).text = download.url
            ImageLoader.load(
                context,
                download.picUrl,
                holder.convertView.findViewById<ImageView>(R.id.ivWebsiteIcon),
                ImageLoadOptions.Builder().setHeight(R.mipmap.icon_website_gray)
                    .setWidth(R.mipmap.icon_website_gray)
                    .build()
            )
            // The click handler is set on the row's container view and reports the position the
            // row had when it was bound; if no listener is set, the tap does nothing.
            holder.convertView.findViewById<RelativeLayout>(R.id.vgSearchItem)
                .setOnClickListener {
                    listener?.onClickItem(position)
                }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.holder_search_item, parent, false)
    }
}
