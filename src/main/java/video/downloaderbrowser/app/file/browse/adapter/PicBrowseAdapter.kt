/*
 * Shows picture MediaModels in a RecyclerView with a single view type, inflating holder_pic for
 * each item and loading the local file into its PhotoView. A tap on any picture reaches the one
 * listener without telling it which item was tapped.
 */
package video.downloaderbrowser.app.file.browse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.chrisbanes.photoview.PhotoView
import me.dt.imageloader.ImageLoader
import me.dt.libbase.base.view.recyclerview.adapter.EasyMultiRvAdapter
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.vd.lib.file.manager.model.file.MediaModel
import video.downloaderbrowser.app.R

/**
 * 图片浏览模块
 */
class PicBrowseAdapter(data: List<MediaModel>, private val context: Context) :
    EasyMultiRvAdapter<MediaModel>(data), View.OnClickListener {

    override fun onClick(v: View?) {
        // With no listener set, the tap is ignored.
        listener?.onPicClick()
    }

    interface OnPicEventListener {
        fun onPicClick()
    }

    var listener: OnPicEventListener? = null

    /**
     * Every item uses view type 0, so all rows share the holder_pic layout.
     */
    override fun getViewType(o: Any?): Int {
        return 0
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
        val viewHolder =
            LayoutInflater.from(context).inflate(R.layout.holder_pic, parent, false)
        return viewHolder
    }

    override fun onBindItem(holder: EasyRViewHolder?, o: Any?) {
        val mediaModel = o as MediaModel
        // Only items whose mediaType is exactly "TYPE_MEDIA_PICTURE" get an image and a click
        // handler; any other item is left unbound.
        if (mediaModel.mediaType == "TYPE_MEDIA_PICTURE") {
            ImageLoader.load(context, mediaModel.mediaLocalPath, holder?.itemView?.findViewById<PhotoView>(R.id.pv_pic), null)
            holder?.itemView?.findViewById<PhotoView>(R.id.pv_pic)?.setOnClickListener(this)
        }
    }
}
