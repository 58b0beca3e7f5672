/*
 * A base fragment that shows media items in a RecyclerView, filled from FileManager's shared lists
 * according to the subclass's fragmentTag. Once the view exists it builds the adapter, registers
 * itself as a FileManager load listener and asks the subclass to loadData. FileManager's change
 * callbacks then call updateAdapter, but only when the changed list matches this fragment's tag.
 * updateAdapter picks the list on the UI thread, lets an optional FileLibApi callback rewrite it
 * on the IO dispatcher, copies the result into FileManager.listAllReal, and pushes it to the
 * adapter on the main dispatcher.
 */
package me.vd.lib.file.manager.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.ui.BaseFragment
import me.vd.lib.file.manager.ui.adapter.FileAdapter
import me.vd.lib.file.manager.ui.adapter.inter.FileListOperateInterface
import me.vd.lib.file.manager.util.ApkFileUtil
import me.vd.lib.log.glog.GLog
import me.vd.lib.log.glog.Logger
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyMultiRvAdapter

/**
 * For fragmentTag 4, fragmentType decides whether audio items are removed from the full list
 * (ADD_PRIVATE) or the full list is shown as is.
 */
abstract class BaseFileFragment(inSelectModel: Boolean = false, private val fragmentType: Int = FileListFragment.COMMON_FILELIST) : BaseFragment(), FileManager.LoadListener {
    protected var progressView: View? = null
    @Volatile
    protected var mediaList: List<MediaModel> = ArrayList<MediaModel>()

    var inSelectModel: Boolean = false
    @Volatile
    var isFirstLoading: Boolean = true //首次加载，true时显示加载进度
    @JvmField
    var fileAdapter: EasyMultiRvAdapter<MediaModel>? = null

    /**
     * changeSelectState flips this flag, and selectAll reads it to decide whether to select or
     * unselect every item.
     */
    var isSelectAll: Boolean = false

    init {
        this.inSelectModel = inSelectModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lib_file_manager_fragment_base_file, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressView = view.findViewById<View?>(R.id.progress_fileList)

        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list stays hidden until the first updateAdapter pass shows it, so the progress view
        // stands in its place.
        mRecyclerView.setVisibility(View.GONE)

        // The adapter is set up before the listener is registered and loadData runs, so updates
        // they trigger reach an adapter instead of being skipped by the null-safe calls in
        // notifyAdapter.
        initAdapter()
        FileManager.getInstance().addLoadListener(this)
        loadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    protected open fun initAdapter() {
        // In select mode this always uses a plain FileAdapter. Otherwise the callback may supply
        // its own adapter for this tag, and FileAdapter is used when the callback or its result is
        // null.
        fileAdapter = if (inSelectModel) {
            val adapter = FileAdapter(mediaList, context!!)
            adapter.selectModel = inSelectModel
            adapter
        } else {
            val fileActionCallback = FileLibApi.instance.fileActionCallback
            fileActionCallback?.onCreateFileAdapter(mediaList, context!!, fragmentTag) ?: FileAdapter(mediaList, context!!)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(fileAdapter)
    }

    fun changeSelectState() {
        // The flag is flipped first: true leads to selectAll, and false leads to removeSelect.
        isSelectAll = !isSelectAll
        if (isSelectAll) {
            selectAll()
        } else {
            removeSelect()
        }
    }

    /**
     * 全选
     */
    fun selectAll() {
        val fileAdapter = fileAdapter
        // Adapters that do not implement FileListOperateInterface are left unchanged.
        if (fileAdapter is FileListOperateInterface) {
            if (isSelectAll) {
                fileAdapter.selectAll()
            } else {
                fileAdapter.unSelectAll()
            }
        }
    }

    /**
     * 取消全选
     */
    fun removeSelect() {
        val fileAdapter = fileAdapter
        if (fileAdapter !is FileListOperateInterface) return
        fileAdapter.unSelectAll()
    }

    /**
     * 获取选择的文件列表
     */
    val selectedItems: List<MediaModel?>
        get() {
            // Keeps the items FileManager reports as selected, in list order, in a new list; for
            // example, with [a, b, c] and only c selected, the result is [c].
            if (mediaList == null) return emptyList()
            val list = ArrayList<MediaModel?>()
            for (data in mediaList!!) {
                if (FileManager.getInstance().isMediaModelSelected(data)) {
                    list.add(data)
                }
            }
            return list
        }

    protected abstract fun loadData()

    /**
     * 更新数据
     */
    @Synchronized
    fun updateAdapter() {
        // Nothing happens before onViewCreated assigns progressView. The work is posted to the
        // view's queue, so the list is chosen on the UI thread.
        if (progressView != null) {
            progressView!!.post(Runnable {
                if (isFirstLoading) {
                    if (getActivity() != null) {
                        getActivity()!!.runOnUiThread(Runnable { progressView?.setVisibility(View.VISIBLE) })
                    }

                    val mRecyclerView = view?.findViewById<RecyclerView?>(R.id.recyclerView)
                    mRecyclerView?.setVisibility(View.GONE)
                }

                var temp: List<MediaModel> = ArrayList<MediaModel>()
                var tag = -1
                // Tag 0 uses the video list, 1 pictures, 2 audio, 3 an empty list and 4 all files.
                // For tag 4 and any unknown tag, finalTab stays -1, and an unknown tag also leaves
                // temp empty.
                when (fragmentTag) {
                    0 -> {
                        temp = FileManager.getInstance().listVideo
                        tag = 0
                    }

                    1 -> {
                        temp = FileManager.getInstance().listPicture
                        tag = 1
                    }

                    2 -> {
                        temp = FileManager.getInstance().listAudio
                        tag = 2
                    }

                    3 -> {
                        temp = ArrayList<MediaModel>()
                        tag = 3
                    }

                    4 -> {
                        if (fragmentType == FileListFragment.ADD_PRIVATE) {
                            val list = ArrayList<MediaModel>()
                            // Works on a copy so FileManager's own list is not changed; for
                            // example, 10 files of which 3 are audio gives 7 items.
                            list.addAll(FileManager.getInstance().listAll)
                            list.removeAll(FileManager.getInstance().listAudio)
                            temp = list
                        } else {
                            temp = FileManager.getInstance().listAll
                        }
                    }
                }

                val data: List<MediaModel> = temp
                val finalTab = tag

                GlobalScope.launch {
                    withContext(Dispatchers.Main) {

                    }

                    withContext(Dispatchers.IO) {
                        val fileActionCallback = FileLibApi.instance.fileActionCallback
                        // When the callback or its result is null, the chosen list is used
                        // unchanged.
                        mediaList = fileActionCallback?.onMediaUpdate(finalTab, data, inSelectModel) ?: data

                        try {
                            val real = FileManager.getInstance().listAllReal
                            // Clearing and refilling happen under the list's own lock, so code
                            // that synchronizes on it never sees a half-filled list. Any exception
                            // from this copy is ignored, so the UI update below still runs.
                            synchronized(real) {
                                real.clear()
                                real.addAll(mediaList!!)
                            }
                        } catch (ignored: Exception) {
                        }
                        // Runs on the IO dispatcher with the list just stored.
                        ApkFileUtil.checkLowVersionVidNowApk(getContext(), mediaList)
                    }


                    withContext(Dispatchers.Main) {
                        // Only the first completed pass hides the progress view, shows the list
                        // and clears the flag, so later passes skip the progress display.
                        if (isFirstLoading) {
                            hideLoading()
                            val rv = view?.findViewById<RecyclerView?>(R.id.recyclerView)
                            rv?.setVisibility(View.VISIBLE)
                            isFirstLoading = false
                        }
                        try {
                            notifyAdapter()
                        } catch (ignored: Exception) {
                        }
                    }
                }
            })
        }
    }

    /**
     * Replaces the adapter's items with mediaList and redraws every row. Callers reach it on the
     * main thread, either through Dispatchers.Main or runOnUiThread.
     */
    open fun notifyAdapter() {
        if (mediaList == null || mediaList!!.isEmpty()) {
        }
        fileAdapter?.replaceAll(mediaList)
        fileAdapter?.notifyDataSetChanged()
    }

    /**
     * 选择模式
     */
    fun openSelected() {
        GLog.d("openSelected")
        // The flag is set before the null check, so it is stored even when no adapter exists yet.
        inSelectModel = true
        if (fileAdapter == null) {
            GLog.d("fileAdapter = null.")
            return
        }
        if (fileAdapter is FileListOperateInterface) {
            (fileAdapter as FileListOperateInterface).selectModel = true
            fileAdapter!!.notifyDataSetChanged()
            GLog.d("fileAdapter is FileListOperateInterface and notify.")
        }

        // Tag 3 reloads through updateAdapter so the media update callback receives the new
        // inSelectModel value.
        if (fragmentTag == 3) {
            updateAdapter()
        }
    }

    /**
     * 关闭选择模式
     */
    fun closeSelecte() {
        // Mirrors openSelected: the adapter leaves select mode, and tag 3 reloads with
        // inSelectModel false.
        inSelectModel = false
        if (fileAdapter == null) return
        if (fileAdapter is FileListOperateInterface) {
            (fileAdapter as FileListOperateInterface).selectModel = false
            fileAdapter!!.notifyDataSetChanged()
        }

        if (fragmentTag == 3) {
            updateAdapter()
        }
    }

    val curIndex: Int
        /**
         * 获取当前viewpager所显示的页面位置
         */
        get() {
            // The parent fragment must be a FileListFragment; the cast throws otherwise.
            val curIndex = (getParentFragment() as FileListFragment).getViewPagerCurPager()
            Logger.i("FileFragment curIndex = " + curIndex)
            return curIndex
        }

    override fun onAllMediaFileListChanged() {
        // Each change callback reloads only when the changed list belongs to this fragment's tag,
        // but it logs the current size either way.
        if (fragmentTag == 4) {
            updateAdapter()
        }
        Logger.d("tag = " + fragmentTag + "  size = " + mediaList!!.size)
    }

    override fun onVideoMediaFileListChanged() {
        if (fragmentTag == 0) {
            updateAdapter()
        }
        Logger.d("tag = " + fragmentTag + "  size = " + mediaList!!.size)
    }

    override fun onPictureMediaFileListChanged() {
        if (fragmentTag == 1) {
            updateAdapter()
        }
        Logger.d("tag = " + fragmentTag + "  size = " + mediaList!!.size)
    }

    override fun onAudioMediaFileListChanged() {
        if (fragmentTag == 2) {
            updateAdapter()
        }
        Logger.d("tag = " + fragmentTag + "  size = " + mediaList!!.size)
    }

     override fun onDownloadMediaFileListChanged() {
        if (fragmentTag == 3) {
            updateAdapter()
        }
        Logger.d("tag = " + fragmentTag + "  size = " + mediaList!!.size)
    }


    override fun onMediaFileDataUpdate(type: Int) {
        // Unlike the change callbacks, this redraws from the current mediaList on the UI thread
        // without choosing the list again.
        if (type == fragmentTag) {
            activity?.runOnUiThread {
                notifyAdapter()
            }
        }
    }

    abstract val fragmentTag: Int

    override fun onDestroy() {
        super.onDestroy()
        // The listener stays registered until onDestroy, not onDestroyView.
        FileManager.getInstance().removeLoadListener(this)
    }

    /**
     * 判断当前的样本是否是全部选中状态
     */
    val isAllSelected: Boolean
        get() {
            // Compares by mediaLocalPath. With paths [/a, /b], a selection holding /a, /b and /c
            // gives true, while one holding only /a gives false. An empty list gives false.
            if (mediaList == null || mediaList!!.isEmpty()) {
                return false
            }
            val selectList = FileManager.getInstance().selectMediaModelList
            val fileList: MutableList<String?> = ArrayList<String?>(mediaList!!.size)
            for (data in mediaList!!) {
                fileList.add(data!!.mediaLocalPath)
            }

            return selectList.containsAll(fileList)
        }

    /**
     * 获取itemview 中的View
     *
     * @param viewId
     */
    fun findItemView(viewId: Int, position: Int): View? {
        // Returns the view with viewId inside the row at that adapter position, or null when there
        // is no layout manager or the matching child cannot be found.
        val rv = view?.findViewById<RecyclerView?>(R.id.recyclerView)
        if (rv?.getLayoutManager() == null) return null
        // This looks up the view at the given adapter position and returns null when no child is laid out.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).getLayoutManager()!!.getChildCount() > 0) {
            val vv = view?.findViewById<RecyclerView?>(R.id.recyclerView)
            val firstView = vv?.getLayoutManager()?.findViewByPosition(position)
            return firstView?.findViewById<View>(viewId)
        }
        return null
    }

    fun hideLoading() {
        if (getActivity() != null) {
            // The change is posted to the UI thread, so hideLoading can be called from any thread
            // while an activity is attached.
            getActivity()!!.runOnUiThread(Runnable { progressView?.setVisibility(View.GONE) })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
