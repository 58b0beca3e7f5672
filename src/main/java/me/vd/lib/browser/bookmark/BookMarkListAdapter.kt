/*
 * Binds each BookMark into a row. The row shows an icon loaded from picUrl with a letter
 * placeholder, plus name and url text kept current by a per-row BookMarkViewModel observed on the
 * hosting context. The menu button opens BookMarkMenuPW with that same model. Tapping the row
 * opens the url in WebviewActivity and finishes the current activity. The context must be both a
 * LifecycleOwner and an Activity, because onBindData casts it to each.
 */
package me.vd.lib.browser.bookmark

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.net.URL
import me.dt.imageloader.ImageLoadOptions
import me.dt.imageloader.ImageLoader
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.browser.R
import me.vd.lib.browser.bookmark.model.BookMark
import me.vd.lib.browser.widget.TextDrawable
import me.vd.lib.browser.widget.popupWindow.BookMarkMenuPW
import me.vd.lib.browser.webview.WebviewActivity
import me.vd.lib.vdutils.utils.UiUtils

class BookMarkListAdapter(
    listData: List<BookMark>?,
    private val context: Context) :
    EasySingleRvAdapter(listData) {
    /**
     * Icon edge in dp; on each bind it is converted to pixels and used to size the placeholder.
     */
    private val iconSize: Int = 26

    override fun createItemView(
        parent: ViewGroup,
        viewType: Int
    ): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.holder_bookmark, parent, false)
    }

    override fun onBindData(
        holder: EasyRViewHolder,
        o: Any,
        i: Int
    ) {
        val msItem = o as BookMark
        val imageLoaderOptions = ImageLoadOptions.Builder()
        val iconSize = UiUtils.dp2px(context, this.iconSize.toFloat())
        // Placeholder letter: first character of the host, or of the whole url if the host is blank
        val fallbackIcon = URL(msItem.url).run {
            val shortName = if (host.isNotBlank()) host else msItem.url
            shortName.substring(0, 1)
        }
        val placeholderForBigIcon = TextDrawable(
            fallbackIcon, iconSize, iconSize, ContextCompat.getColor(context,
                R.color.color_white)
        )
        val imageLoadOptions = imageLoaderOptions
            .setPlaceholder(placeholderForBigIcon)
            .build()
        ImageLoader.load(context, msItem.picUrl, holder.itemView.findViewById(R.id.iv_icon), imageLoadOptions)

        val model = BookMarkViewModel(context as LifecycleOwner, Observer {
            if(null == it) {
                // A null value means the bookmark was deleted, so the row at its bound position is
                // removed instead of redrawn.
                remove(i)
                return@Observer
            }

            holder.itemView.findViewById<TextView>(R.id.tv_name).text = it.name
            holder.itemView.findViewById<TextView>(R.id.tv_url).text = it.url
        })

        // Pushing the bound item through the model triggers the observer above, which fills in the
        // name and url fields.
        model.updateBookMark(msItem)


        holder.itemView.findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            val pw = BookMarkMenuPW(this@BookMarkListAdapter.context)
            pw.bookMarkViewModel = model
            pw.show(it)
        }
        holder.itemView.setOnClickListener {
            WebviewActivity.startActivity(this@BookMarkListAdapter.context, msItem.url)
            (this@BookMarkListAdapter.context as Activity).finish()
        }
    }
}
