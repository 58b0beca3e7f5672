/*
 * Shows the video list as either a vertical list or a two-column grid. The chosen type is stored
 * under KEY_VIDEO_VIEW_TYPE and toggled from an icon. initAdapter picks the adapter and layout
 * manager for the stored type and records the choice in useLinearLayout. notifyAdapter reads that
 * flag to choose how to refresh. Loading works as for pictures but uses fragment tag 0.
 * handleVideoPositionChange finds the entry whose local path appears in the last played path and
 * scrolls to it when it is off screen.
 */
package me.vd.lib.file.manager.ui.fragment

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.log.glog.GLog
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter
import me.vd.lib.file.manager.model.file.MediaModel
import androidx.appcompat.app.AppCompatActivity

class VideoListFragment(
    inSelect: Boolean = false
) : BaseFileFragment(inSelect) {

    companion object {
        const val VIEW_TYPE_LIST = 1
        const val VIEW_TYPE_GRID = 2
    }

    /**
     * Set by initAdapter on the grid-type path; notifyAdapter reads it to pick a refresh path.
     */
    private var useLinearLayout = true

    /**
     * Read once when the fragment is created, defaulting to list; changeViewType writes it back.
     */
    var viewListType = MMKVManager.getInstance().getInt(null, "KEY_VIDEO_VIEW_TYPE", VIEW_TYPE_LIST)

    override fun initAdapter() {
        // List type hands all setup to the base class.
        if (viewListType == VIEW_TYPE_LIST) {
            return super.initAdapter()
        }
        var _fileAdapter: EasyMultiRvAdapter<MediaModel>? = null
        // Select mode always uses the plain FileAdapter in a linear layout, even when grid type is
        // stored.
        if (inSelectModel) {
            useLinearLayout = true
            _fileAdapter = FileAdapter(
                mediaList,
                context!!
            )
            _fileAdapter.selectModel = inSelectModel
        } else {
            // The registered callback may supply a grid adapter; a missing callback or a null
            // result falls back to FileAdapter in a linear layout.
            _fileAdapter =
                FileLibApi.instance.fileActionCallback?.onCreateGridFileAdapter(
                    mediaList,
                    context!!,
                    fragmentTag
                )
            if (_fileAdapter == null) {
                useLinearLayout = true
                _fileAdapter = FileAdapter(
                    mediaList,
                    context!!
                )
            } else {
                useLinearLayout = false
            }
        }
        fileAdapter = _fileAdapter
        val layoutManager: RecyclerView.LayoutManager
        if (useLinearLayout) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            val gridLayoutManager = GridLayoutManager(context, 2)
            // The last item spans both columns and the rest take one; with 5 items, positions 0–3
            // fill two rows and position 4 fills the third alone.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (fileAdapter!!.itemCount - 1 == position)
                        2 // 占据2个位置
                    else
                        1                    // 占据一个位置
                }
            }
            layoutManager = gridLayoutManager
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = fileAdapter
    }

    override fun loadData() {
        // The first visit shows the spinner and starts the video load; later visits refresh from
        // the current data.
        if (!FileManager.getInstance().getLoadState(fragmentTag)) {
            progressView!!.visibility = View.VISIBLE
            FileManager.getInstance().startLoadVideo(activity as AppCompatActivity)
        } else {
            updateAdapter()
        }
    }

    /**
     * Only shows the icon for the stored type; the type itself is unchanged.
     */
    fun setViewType(imageView: ImageView) {
        imageView.setImageResource(if (viewListType == VIEW_TYPE_GRID) R.mipmap.icon_file_video_grid else R.mipmap.icon_file_video_list)
    }

    fun changeViewType(imageView: ImageView) {
        // Toggles the type, persists it, swaps the icon, then rebuilds the adapter and layout so
        // the change shows at once.
        viewListType = if (viewListType == VIEW_TYPE_LIST) {
            VIEW_TYPE_GRID
        } else {
            VIEW_TYPE_LIST
        }
        MMKVManager.getInstance().put(null, "KEY_VIDEO_VIEW_TYPE", viewListType)
        imageView.setImageResource(if (viewListType == VIEW_TYPE_GRID) R.mipmap.icon_file_video_grid else R.mipmap.icon_file_video_list)
        initAdapter()
    }

    override fun notifyAdapter() {
        // The linear path uses the base refresh; the grid adapter is instead given the whole
        // current list and redrawn in full.
        if (useLinearLayout) {
            return super.notifyAdapter()
        }

        fileAdapter?.replaceAll(mediaList)
        fileAdapter?.notifyDataSetChanged()

    }

    override fun onLoadFail(msg: String) {
        GLog.w(msg)
        hideLoading()
    }

    fun handleVideoPositionChange(
        lastMediaPlayPath: String
    ) {
        // With no data or no adapter yet, there is nothing to scroll to.
        if (mediaList.isEmpty() || fileAdapter == null) return
        // Lazy sequence, so firstOrNull stops at the first hit; a played path /a/b.mp4 matches an
        // entry with /a/b.mp4 at index 2, and later items are not checked.
        val map = mediaList.asSequence().mapIndexed { index, fileModel ->
            index to lastMediaPlayPath.contains(fileModel.mediaLocalPath!!)
        }

        val index = map.firstOrNull {
            it.second
        }?.first ?: -1
        if (index < 0) return

        // An index past the adapter's item count is ignored.
        if (index >= fileAdapter?.itemCount ?: 0) return

        // The cast also holds for the grid, since GridLayoutManager extends LinearLayoutManager;
        // scrolling happens only outside the inclusive visible range.
        val findFirstVisibleItemPosition =
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val findLastVisibleItemPosition =
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        if (index in findFirstVisibleItemPosition..findLastVisibleItemPosition) {
            //已经在可视区域内，无需滚动
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(index)
        }

    }

    /**
     * Tag 0 is passed to FileManager.getLoadState and to the grid adapter callback.
     */
    override val fragmentTag: Int get() {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
