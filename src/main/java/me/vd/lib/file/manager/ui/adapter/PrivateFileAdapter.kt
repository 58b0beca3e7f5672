/*
 * Lists PrivateFile rows, binding each through one lazily created PrivateFolderHelper that is told
 * the current edit flag before every bind. The checked state lives on each PrivateFile itself, so
 * the bulk select and the all-selected test read and write the list items directly.
 */
package me.vd.lib.file.manager.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder

open class PrivateFileAdapter(listData: List<PrivateFile>, private val context: Context) :
    EasyMultiRvAdapter<PrivateFile>(listData) {

    private var folderHelper: PrivateFolderHelper? = null
    var isEdit = false

    /**
     * PrivateFile items get type 1 and the file layout; anything else gets 0 and the date layout.
     */
    override fun getMultiItemViewType(position: Int, data: Any?): Int {
        if (data is PrivateFile) {
            return 1
        }
        return 0
    }

    final override fun createItemView(parent: ViewGroup, viewType: Int): View {
        if (viewType == 1) {
            return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_holder_file, parent, false)
        } else {
            return LayoutInflater.from(context).inflate(R.layout.lib_file_manager_holder_file_date, parent, false)
        }
    }


    final override fun onBindData(holder: EasyRViewHolder<*>?, data: Any?, position: Int) {
        if (holder != null && data != null) {
            if (folderHelper == null) {
                folderHelper = PrivateFolderHelper(context, this)
            }
            // Copied on every bind so the helper matches isEdit even if the flag was set before
            // the helper existed.
            folderHelper!!.isEdit = isEdit
            folderHelper!!.bindData(holder, data)
        }
    }

    fun isAllSelected(): Boolean {
        val list = getData()
        // An empty list counts as not all selected, so the check returns false rather than true.
        if (list == null || list.isEmpty()) {
            return false
        }
        for (file in list) {
            if (!file.isChecked) {
                return false
            }
        }
        return true
    }


    fun changeSelectedState(isAllSelected: Boolean) {
        getData().forEach {
            it.isChecked = isAllSelected
        }
        notifyDataSetChanged()
    }


    /**
     * The refresh runs only when the helper exists; before the first bind the new flag is just
     * stored and picked up when rows are first bound.
     */
    fun changeEditState(isEdit: Boolean) {
        this.isEdit = isEdit
        if (folderHelper != null) {
            folderHelper!!.isEdit = isEdit
            notifyDataSetChanged()
        }
    }

    fun getDataList(): List<PrivateFile> {
        return getData()
    }

    /**
     * Uses addAll on getData(), so existing entries are kept and the new ones are added after them.
     */
    fun setDataList(data: List<PrivateFile>) {
        getData().addAll(data)
        notifyDataSetChanged()
    }


}
