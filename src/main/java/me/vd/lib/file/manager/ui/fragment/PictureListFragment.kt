/*
 * Shows the picture list on top of the base file fragment. On first view it starts a picture load
 * through FileManager with the spinner shown. Once the load state for fragment tag 1 is already
 * set, it only refreshes the adapter. A menu icon opens a popup, and load failures are logged and
 * hide the spinner. handlePicPositionChange scrolls the list only when a given position is outside
 * the visible range.
 */
package me.vd.lib.file.manager.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.widget.popupWindow.HomeMenuPW
import me.vd.lib.log.glog.GLog

class PictureListFragment(
    inSelect: Boolean = false
) : BaseFileFragment(inSelect) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tapped icon view is passed to show.
        requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            HomeMenuPW(activity!!).show(it)
        }
    }

    override fun loadData() {
        // Only an unloaded state shows the spinner and starts a load; otherwise the current data
        // is pushed into the adapter.
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadPicture(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        hideLoading()
    }

    fun handlePicPositionChange(
        picPosition: Int
    ) {
        // Elvis binds tighter than >=, so a missing adapter counts as 0 items and every position
        // returns early; with 10 items, 10 is ignored and 9 is handled.
        if (picPosition < 0 || picPosition >= fileAdapter?.itemCount ?: 0) return
        // Both visible bounds are inclusive; with items 3..8 on screen, position 8 does nothing
        // and 9 scrolls.
        val findFirstVisibleItemPosition =
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val findLastVisibleItemPosition =
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        if (picPosition in findFirstVisibleItemPosition..findLastVisibleItemPosition) {
            //已经在可视区域内，无需滚动
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .scrollToPosition(picPosition)
        }

    }

    /**
     * Tag 1 is the value passed to FileManager.getLoadState.
     */
    override val fragmentTag: Int get() {
        return 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
