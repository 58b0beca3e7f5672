/*
 * Grid adapter for media files: it picks a layout per view type, sets item margins by whether the
 * position is odd or even, and hands binding to helpers it creates on first use. onBindData passes
 * model items to a CommonGridFileHolderHelper, while hideItemView either hides the item or binds
 * it as a container through FileContainerHolderHelper, depending on fragmentTag.
 */
package me.vd.master.file.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import me.vd.lib.vdutils.utils.UiUtils
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.file.adapter.FileContainerHolderHelper

open class CommonGridFileAdapter(listData: MutableList<out MediaModel>, context: Context, private val fragmentTag: Int) : FileAdapter(
    listData, context){

    /**
     * Created on the first hideItemView call whose fragmentTag is not -1, then reused.
     */
    private var containerHelper: FileContainerHolderHelper? = null
    /**
     * Margins in pixels: 16 dp on one side of an item and 8 dp on the other.
     */
    private val largeSpace: Int= UiUtils.dp2px(context, 16F)
    private val smallSpace: Int = UiUtils.dp2px(context, 8f)


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * viewType 1 inflates the video grid cell, 2 the file container, and any other value the date
     * layout.
     */
    final override fun createItemView(parent: ViewGroup, viewType: Int): View {

        if (viewType == 1) {
            return LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false)
        } else if (viewType == 2) {
            return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_layout_file_container, parent, false)
        } else {
            return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_holder_file_date, parent, false)
        }
    }

    final override fun onBindData(holder: EasyRViewHolder<*>?, model: Any?, pos: Int) {
        val itemView = holder!!.convertView
        val start: Int
        val end: Int
        // Odd positions get the small start and large end margin, even ones the reverse; position
        // 3 gets 8 dp start and 16 dp end.
        if (pos and 1 == 1) {
            start = smallSpace
            end = largeSpace
        } else {
            start = largeSpace
            end = smallSpace
        }
        // The cast requires the item view's layout params to be MarginLayoutParams.
        val layoutParams: ViewGroup.MarginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMarginStart(start)
        layoutParams.setMarginEnd(end)
        if (model != null) {
            // Margins are set even when the model is null; only data binding is skipped.
            if (this.holderHelper == null) {
                this.holderHelper = CommonGridFileHolderHelper(this.context, this)
            }
            this.holderHelper!!.bindData(holder, model, selectModel)
        }
    }

    final override fun hideItemView(holder: EasyRViewHolder<*>, pos: Int) {
        // A fragmentTag of -1 hides the item; any other value shows it and binds it as a
        // container.
        if (fragmentTag == -1) {
            holder.convertView.visibility = View.GONE
        } else {
            holder.convertView.visibility= View.VISIBLE
            if (containerHelper == null) {
                containerHelper =
                    FileContainerHolderHelper(context, this@CommonGridFileAdapter, fragmentTag)
            }
            containerHelper!!.bindFileViewHolder(holder, pos, selectModel)
        }
    }

}
