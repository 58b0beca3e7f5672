/*
 * Binds a grid of video variants and tracks one selected item. Each bound cell is marked selected
 * when its item equals selectlocalVideoInfo. The cell shows the definition name and, depending on
 * videoSize, either the formatted size or a spinner. Clicking a cell goes through selectVideo,
 * which stores the choice, notifies selectedListener and rebinds all cells so the old and new
 * highlights both update.
 */
package me.vd.lib.browser.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter
import me.vd.lib.browser.R
import me.vd.lib.browser.videoparse.urlparsor.LocalVideoInfo
import me.vd.lib.vdutils.utils.FileSizeUtil

class VideoInfoAdapter(listData: List<LocalVideoInfo>?, private val context: Context) :
    EasySingleRvAdapter(listData) {

    public var selectlocalVideoInfo: LocalVideoInfo?=null
    public var selectedListener: OnItemSelectedListener? = null

    override fun onBindData(holder: EasyRViewHolder, item: Any?, position: Int) {
        // A smart cast; a list element that is not a LocalVideoInfo throws ClassCastException
        // here.
        item as LocalVideoInfo
        holder.apply {
            itemView.apply {
                // Uses equals, so a distinct but equal instance also binds as selected.
                isSelected = this@VideoInfoAdapter.selectlocalVideoInfo == item
                findViewById<TextView>(R.id.tv_definition).apply {
                    text = item.videoDefinition?.definitionTypeName
                }
                // A size of 0 means the size is not known yet and shows the spinner. Any other
                // value is formatted by FileSizeUtil.
                if (item.videoSize != 0L) {
                    findViewById<TextView>(R.id.tv_size).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<ProgressBar>(R.id.pb_get_size).apply {
                        visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.tv_size).apply {
                        text = FileSizeUtil.formatFileSize(item.videoSize)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_size).apply {
                        visibility = View.GONE
                    }
                    findViewById<ProgressBar>(R.id.pb_get_size).apply {
                        visibility = View.VISIBLE
                    }
                }
            }

            // A new listener is attached on every bind and captures the item for this cell, so
            // recycled views always select their current item.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    selectVideo(item)
                }
            })
        }
    }

    override fun createItemView(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.holder_video_info, parent, false)
    }

    public fun selectVideo(videoInfo: LocalVideoInfo) {
        // Re-selecting the current item is a no-op: no callback and no rebind.
        if (selectlocalVideoInfo != videoInfo) {
            selectlocalVideoInfo = videoInfo
            selectedListener?.onItemSelected(videoInfo)
            // Rebinds every cell, because both the old and the new selection must change their
            // selected state.
            notifyDataSetChanged()
        }
    }

    public interface OnItemSelectedListener {
        fun onItemSelected(localVideoInfo: LocalVideoInfo)
    }
}
