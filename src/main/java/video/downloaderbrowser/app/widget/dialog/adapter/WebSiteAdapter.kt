/*
 * Binds a list of HomeWebsiteModel items into a RecyclerView, one row each, showing the item's
 * name and an icon loaded from picUrl with a default placeholder. Taps on a row are passed on as
 * the row's position to itemClickListener, which the caller can set after construction.
 */
package video.downloaderbrowser.app.widget.dialog.adapter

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

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.model.home.HomeWebsiteModel

class WebSiteAdapter(
    private val context: Context,
    listWebsite: List<HomeWebsiteModel>
) :
    EasySingleRvAdapter(listWebsite) {

    var itemClickListener: OnItemClickListener? = null

    override fun onBindData(holder: EasyRViewHolder?, t: Any?, position: Int) {
        // Binding happens only when the holder is non-null and the item is a HomeWebsiteModel; any
        // other item is left unbound.
        if (holder != null && t is HomeWebsiteModel) {
            holder.convertView.findViewById<TextView>(R.id.tvWebsiteName).text = t.name
            val picUrl = t.picUrl
            // The options are rebuilt on every bind so that each load carries the default website
            // icon as its placeholder.
            val imageLoadOptions =
                ImageLoadOptions.Builder().apply {
                    setPlaceholder(ContextCompat.getDrawable(context, R.mipmap.icon_website_default))
                }.build()
            ImageLoader.load(
                context,
                picUrl,
                holder.convertView.findViewById<ImageView>(R.id.ivWebsiteIcon),
                imageLoadOptions
            )
            // The position is captured when the row is bound, but the listener is looked up at
            // click time, so it can be set late; a null listener ignores taps.
            holder.convertView.setOnClickListener {
                itemClickListener?.onItemClick(position)
            }
        }
    }

    override fun createItemView(parent: ViewGroup?, viewType: Int): View {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only to supply layout params.
        return LayoutInflater.from(context).inflate(R.layout.holder_suggest_website, parent, false)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
