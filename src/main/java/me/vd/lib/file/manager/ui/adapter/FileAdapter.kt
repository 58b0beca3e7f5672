/*
 * Backs a RecyclerView of MediaModel rows and adds one trailing container row after the data.
 * Binding goes through a single lazily built FileHolderHelper, which receives this adapter as its
 * AdapterController. Selection state is not kept here: the select methods forward to the
 * FileManager singleton. The bulk select methods then refresh every row so check boxes re-read
 * that state.
 */
package me.vd.lib.file.manager.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.ui.adapter.inter.FileListOperateInterface
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder

open class FileAdapter(
    listData: List<MediaModel>,
    val context: Context,
    override var selectModel: Boolean = false
) : EasyMultiRvAdapter<MediaModel>(listData), AdapterController, FileListOperateInterface {

    /**
     * Created on first bind and reused for every row afterwards; it keeps a reference back to this
     * adapter.
     */
    protected var holderHelper: FileHolderHelper? = null

    /**
     * Returns itself so that helpers holding only an AdapterController can reach the selection
     * methods.
     */
    override val adapter: FileAdapter
        get() {
            return this;
        }

    override val listDatas: List<MediaModel>
        get() = getData()


    /**
     * Every data row gets the same type, whatever the item is.
     */
    override fun getMultiItemViewType(position: Int, data: Any?): Int {
        return VIEW_TYPE_MEDIA_MODEL
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        return when (viewType) {
            VIEW_TYPE_MEDIA_MODEL -> {
                return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_holder_file, parent, false)
            }
            VIEW_TYPE_CONTAINER -> {
                return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_layout_file_container, parent, false)
            }
            else -> {
                return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_holder_file_date, parent, false)
            }
        }
    }


    /**
     * Positions at or past getData().size belong to the trailing container row, which is hidden instead
     * of bound to data.
     */
    override fun onBindViewHolder(viewHolder: EasyRViewHolder<*>, position: Int) {
        if (position < getData().size) {
            super.onBindViewHolder(viewHolder, position)
        } else {
            hideItemView(viewHolder, position)
        }
    }

    protected open fun hideItemView(holder: EasyRViewHolder<*>, position: Int) {
        var convertView = holder.getConvertView();
        convertView.setVisibility(View.GONE)
    }

    override fun onBindData(holder: EasyRViewHolder<*>?, data: Any?, position: Int) {
        if (holder != null && data != null) {
            if (holderHelper == null) {
                holderHelper = FileHolderHelper(context, this)
            }
            // selectModel is read at each bind, so after changing it the rows must be bound again
            // to switch between menu and check box.
            holderHelper!!.bindData(holder, data, this.selectModel)
        }
    }


    /**
     * Example: with 3 items getItemCount is 4; positions 0 to 2 use the base type, and position 3
     * gets VIEW_TYPE_CONTAINER and is hidden in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        var listData = getData();
        return if (position < listData.size) {
            super.getItemViewType(position);
        } else {
            VIEW_TYPE_CONTAINER
        }
    }


    // One extra trailing item is shown as the container view
    override fun getItemCount(): Int {
        return super.getItemCount() + 1;
    }


    fun addSelectMediaModel(mediaModel: MediaModel) {
        FileManager.getInstance().addSelectMediaModel(mediaModel)
    }

    fun removeSelectMediaModel(mediaModel: MediaModel) {
        FileManager.getInstance().removeSelectMediaModel(mediaModel)
    }

    /**
     * Marks the whole current list as selected in FileManager, then redraws so every bound check
     * box shows the new state.
     */
    override fun selectAll() {
        FileManager.getInstance().addAllSelectMediaModel(getData())
        notifyDataSetChanged()
    }

    override fun unSelectAll() {
        FileManager.getInstance().removeAllMediaModelSelected(getData())
        notifyDataSetChanged()
    }

    companion object {
        const val VIEW_TYPE_MEDIA_MODEL = 1
        const val VIEW_TYPE_CONTAINER = 2
    }

}
