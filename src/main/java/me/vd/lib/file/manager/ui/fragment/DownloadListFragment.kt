/*
 * Lists downloaded files, loading them through the download loader or refreshing the adapter if
 * they are already loaded. It can also scroll the list to bring the last played media into view.
 */
package me.vd.lib.file.manager.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.log.glog.GLog

/**
 * @description: 文件列表
 */
class DownloadListFragment(inSelect: Boolean = false,
                           type: Int = FileListFragment.COMMON_FILELIST) : BaseFileFragment(inSelect, type) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun loadData() {
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadDownload(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    /**
     * Does nothing without media or an adapter. It finds the first item whose mediaLocalPath is
     * contained in lastMediaPlayPath. For example, "/d/v.mp4" matches "/d/v.mp4", but an earlier
     * item "/d/v" would match first. A null mediaLocalPath throws.
     */
    fun handleVideoPositionChange(lastMediaPlayPath: String) {
        if (mediaList.isNullOrEmpty()||fileAdapter==null) {
            return
        }
        var position=-1
        for ((index, model) in mediaList.withIndex()) {
            if (lastMediaPlayPath.contains(model.mediaLocalPath!!)){
                position = index
                break
            }
        }
        // The list index is used as the adapter position, so it is bounds-checked against
        // itemCount before scrolling.
        if (position<0||position>=(fileAdapter?.itemCount ?: 0)){
            return
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The cast assumes a LinearLayoutManager and throws for any other layout manager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // Scrolls only when the item is off screen, so a visible row does not jump.
        if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
            recyclerView.scrollToPosition(position)
        }
    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        this.hideLoading()
    }

    override val fragmentTag: Int get() {
        return 3
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
