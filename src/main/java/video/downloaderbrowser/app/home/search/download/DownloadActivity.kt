/*
 * Lists downloaded media together with installer-package entries, newest first, and offers a
 * select mode for deleting several at once. onCreate builds the adapter over the shared
 * mediaModels list, registers with FileManager for load and selection callbacks, and calls
 * resetDownloadMediaList. That method merges the lists on the IO dispatcher and hands the result
 * to updateAdapter on the main thread. Select mode is entered by the edit icon or a long press and
 * left by the close icon, back or a delete; setSelectMode swaps the bars, and updateSelectionUi
 * reads FileManager's selection to refresh the select-all icon and count.
 */
package video.downloaderbrowser.app.home.search.download

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vd.lib_pub_sdk.dt.DTHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dt.util.common.net.NetworkUtils
import me.vd.lib.appintro.AppIntroActivity
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.util.ApkFileUtil
import me.vd.lib.file.manager.widget.FileBottomLayout
import me.vd.lib.file.manager.widget.MemoryInfoView
import me.vd.lib.file.manager.widget.alertDialog.setColors
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.broadcast.NetworkChangeBroadcast
import video.downloaderbrowser.app.file.FileDownloadInitManager
import video.downloaderbrowser.app.home.search.download.adapter.DownloadCommonFileAdapter

class DownloadActivity : BaseActivity(), View.OnClickListener, FileManager.LoadListener, FileManager.OnSelectMediaModelChangedListener {

    companion object {
        /**
         * Extra key written by start and read in onCreate, where a missing extra reads as false.
         */
        private const val fromWebViewKey = "DownloadActivity.from_web_view"
        fun start(context: Context, fromWebView: Boolean) {
            val intent = Intent(context, DownloadActivity::class.java)
            intent.putExtra(fromWebViewKey, fromWebView)
            context.startActivity(intent)
        }
    }

    /**
     * Same list object the adapter is constructed with; its contents are replaced in place on the
     * main thread and the field is never reassigned.
     */
    @Volatile
    private var mediaModels = ArrayList<MediaModel>()
    private var fromWebView: Boolean = false
    internal var adapter: DownloadCommonFileAdapter? = null

    /**
     * Decides what back, long press and onDestroy do, so it must change only through
     * setSelectMode.
     */
    private var inSelectMode=false
    /**
     * Flipped by the select-all row and then recomputed by updateSelectionUi from the real
     * selection, so it can fall back to false.
     */
    internal var allSelected = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        fromWebView = intent.getBooleanExtra(fromWebViewKey, false)
        // Load callbacks route onAllMediaFileListChanged to a full rebuild; the listener is
        // removed again in onDestroy.
        FileManager.instance.addLoadListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this@DownloadActivity)
        // The list is still empty here; rows appear only after resetDownloadMediaList finishes.
        adapter = DownloadCommonFileAdapter(mediaModels, this@DownloadActivity)

        adapter?.longClickListener = longClickListener
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@DownloadActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Hidden until updateAdapter finds a non-empty list, so select mode cannot start on an
        // empty screen through this icon.
        findViewById<ImageView>(R.id.iv_edit_file).visibility=View.GONE
        findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom).hideLockAndShare()
        findViewById<ImageView>(R.id.iv_edit_file).setOnClickListener {

            DTHelper.reportEvent("file_edit", null)
            setSelectMode(true)

        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {

            adapter?.unSelectAll()

            setSelectMode(false)

        }

        // After selectAll or unSelectAll, updateSelectionUi recomputes allSelected from
        // FileManager, so the icon shows the actual selection state rather than the toggled flag.
        findViewById<LinearLayout>(R.id.ll_file_title_bar_select).findViewById<LinearLayout>(R.id.ll_select_all).setOnClickListener {
            allSelected= !allSelected
            if(allSelected){
                adapter?.selectAll()
            }else{
                adapter?.unSelectAll()
            }
            updateSelectionUi()
        }

        findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom).setOnItemClickListener(object :FileBottomLayout.OnItemClickListener{
            override fun onShareFileClick() {

            }

            override fun onDeleteFileClick() {
                DTHelper.reportEvent("file_edit_delete", null)
                showDeleteDialog()
            }

            override fun onMoveFileClick() {

            }

        })
        // Selection changes arrive in onSelectFileChanged, which refreshes the count and
        // select-all icon.
        FileManager.instance.addOnSelectMediaModelChangedListener(this)
        resetDownloadMediaList()
        DTHelper.reportPageEvent(DTHelper.PAGE_ID.downloadPage,DTHelper.PAGE_ID.downloadPage,"","")

        // Seeds the receiver with the current connection state before onResume registers it.
        networkChangeBroadcast.context = this
        networkChangeBroadcast.networkConnected = !NetworkUtils.isNetworkUnavailable(this)

    }

    @Synchronized
    private  fun resetDownloadMediaList() {
        // The merge runs on the IO dispatcher; only the swap into mediaModels and the UI refresh
        // run on Main.
        GlobalScope.launch {
            withContext(Dispatchers.IO){
                // 移除与安装包列表中路径重复的下载记录
                val apkMediaFiles = ArrayList(FileDownloadInitManager.getApkModels())
                ApkFileUtil.checkLowVersionVidNowApk(this@DownloadActivity,apkMediaFiles)
                val mediaFiles = ArrayList(FileDownloadInitManager.getMediaModelList())

                // After removeAt(i), the i-- cancels the following i++, so the element that
                // shifted into slot i is still checked. For [a, b, c] where b's path is also an
                // installer path: b is removed at i=1, i stays 1, and c is examined next.
                var i=0
                while (i<mediaFiles.size){
                    val oriPath = mediaFiles.get(i).mediaLocalPath
                    if(apkMediaFiles.find { it.mediaLocalPath==oriPath }!=null){
                        mediaFiles.removeAt(i)
                        i--
                    }

                    i++
                }

                // Holds the downloads that have no duplicate path in the installer list; the
                // installer entries are appended below.
                val newMediaFiles = ArrayList<MediaModel>(mediaFiles)

                // 过滤私密文件夹中的文件
                val cachePathList = PrivateFolderManager.instant.getCacheList().map { it.oriFilePathName }
                // The private-folder filter is applied to installer entries only; an entry is
                // dropped when its local path equals a cached original path.
                val filterApkList  = apkMediaFiles.filter {
                    !cachePathList.contains(it.mediaLocalPath)
                }

                newMediaFiles.addAll(filterApkList)




                try {
                    // A null creation time counts as 0, so such entries sort to the end.
                    newMediaFiles.sortByDescending {
                        it.mediaCreateTime ?: 0L
                    }
                }catch (e:Exception){
                    GLog.e(e.message)
                }

                // This is the same list the adapter was built with at 70. It is filled and read
                // on the main thread by updateAdapter.


                withContext(Dispatchers.Main){
                    mediaModels.clear()
                    mediaModels.addAll(newMediaFiles)
                    updateAdapter()
                }
            }

        }
    }


    /**
     * Switches the title bar, bottom action bar, memory view background and divider between browse
     * and select layouts, then syncs the adapter and selection header.
     */
    private fun setSelectMode(inSelectMode: Boolean) {
        this.inSelectMode = inSelectMode

        if(inSelectMode){
            findViewById<FrameLayout>(R.id.fl_download_title).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_file_title_bar_select).visibility=View.VISIBLE
            findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)?.visibility=View.VISIBLE
            findViewById<MemoryInfoView>(R.id.memoryInfoView)?.setBackgroundColor(ContextCompat.getColor(this,R.color.color_white))
            findViewById<View>(R.id.v_divider).visibility=View.VISIBLE
        }else{
            findViewById<FrameLayout>(R.id.fl_download_title).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_file_title_bar_select).visibility=View.GONE
            findViewById<FileBottomLayout>(R.id.ll_lib_file_manager_bottom)?.visibility=View.GONE
            findViewById<MemoryInfoView>(R.id.memoryInfoView)?.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_color_F8F9FB))
            findViewById<View>(R.id.v_divider).visibility=View.GONE

        }


        adapter?.selectModel = inSelectMode

        // Leaving select mode clears the selection; entering only redraws so the rows pick up
        // selectModel.
        if(!inSelectMode){
            adapter?.unSelectAll()
        }else{
            adapter?.notifyDataSetChanged()
        }

        updateSelectionUi()
    }

    /**
     * Reads FileManager's selection, not the adapter's, for both the select-all icon and the
     * selected-item count.
     */
    private fun updateSelectionUi() {
        allSelected = isAllSelected()
        if (allSelected) {
            findViewById<ImageView>(R.id.iv_select_all).setImageResource(R.mipmap.lib_file_manager_select_all)
        } else {
            findViewById<ImageView>(R.id.iv_select_all).setImageResource(R.mipmap.private_file_folder_unselect_all)
        }
        val selectFiles = FileManager.instance.getSelectMediaModelList()

        findViewById<TextView>(R.id.tv_selected).text = String.format(getString(R.string.txt_selected_items), selectFiles.size)
    }

    /**
     * Returns false for a null or empty adapter list; otherwise true only when the selection
     * contains every row's local path. Example: rows p1 and p2 with selection {p1, p2, p3} give
     * true, while selection {p1} gives false.
     */
    private fun isAllSelected(): Boolean {
        if (adapter?.listDatas.isNullOrEmpty()) {
            return false
        } else {
            return FileManager.instance.getSelectMediaModelList().containsAll(adapter?.listDatas?.map { it?.mediaLocalPath ?: "" } ?: emptyList<String>())
        }
    }


    /**
     * Runs on the main thread after a rebuild and on onMediaFileDataUpdate; it re-sorts the
     * current list by creation time and logs any sort failure instead of throwing.
     */
    private fun updateAdapter() {

        //列表不为空,才显示编辑
        findViewById<ImageView>(R.id.iv_edit_file).visibility= if(mediaModels.isEmpty())View.GONE else View.VISIBLE
        try {
            mediaModels.sortByDescending {
                it.mediaCreateTime
            }
        } catch (e: Exception) {
            GLog.e(e.message)
        }


        adapter?.replaceAll(mediaModels)
        adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerView).invalidateItemDecorations()
        // An empty list shows the empty view, whose text opens the intro screen, and hides the
        // list.
        if (mediaModels.isEmpty()) {
            findViewById<LinearLayout>(R.id.vgEmpty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmptyDownload)?.setOnClickListener {
                AppIntroActivity.startActivity(this)
            }
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.vgEmpty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }

    }

    override fun onPictureMediaFileListChanged() {
    }

    override fun onAudioMediaFileListChanged() {
    }

    override fun onVideoMediaFileListChanged() {
    }

    /**
     * Only the all-media change triggers a rebuild; the picture, audio and video callbacks leave
     * the list as it is.
     */
    override fun onAllMediaFileListChanged() {
        resetDownloadMediaList()
    }

    /**
     * Redisplays the existing list without re-reading FileManager or the installer list.
     */
    override fun onMediaFileDataUpdate(type: Int) {
        updateAdapter()
    }

    override fun onLoadFail(msg: String?) {
        GLog.w(msg)
    }
    /**
     * In browse mode, a long press enters select mode and selects the pressed row, whose view tag
     * is cast to MediaModel; in select mode it returns false and leaves the press unconsumed.
     */
    private val longClickListener = object : View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            if (inSelectMode) {
                return false
            } else {
               setSelectMode(true)
                adapter?.addSelectMediaModel(view?.tag as MediaModel)


                return true
            }
        }
    }
    override fun onClick(v: View) {
        when (v.id) {
            // The close icon goes through onBackPressed, so in select mode it only leaves select
            // mode.
            me.vd.lib.file.manager.R.id.ivClose -> {
                onBackPressed()
            }
            else -> {}
        }
    }

    override fun onDestroy() {

        // Clears the shared selection only if the screen closes while still selecting, because
        // leaving select mode already unselects everything.
        if (inSelectMode) {
            FileManager.instance.clearAllSelectMediaModel()
        }
        super.onDestroy()
        FileManager.instance.removeLoadListener(this)
        FileManager.instance.removeOnSelectMediaModelChangedListener(this)
    }


    private val networkChangeBroadcast = NetworkChangeBroadcast()
    /**
     * Registered here and unregistered in onPause, so the two calls stay paired across each resume
     * and pause.
     */
    override fun onResume() {
        super.onResume()
        val filter =  IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkChangeBroadcast,filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkChangeBroadcast)
    }

    /**
     * The first back in select mode clears the selection and returns to browse mode; only a back
     * in browse mode finishes the activity.
     */
    override fun onBackPressed() {
        DTHelper.reportBackEvent(DTHelper.PAGE_ID.downloadPage,"")
        if(inSelectMode){
           adapter?.unSelectAll()
            setSelectMode(false)
        }else{
            finish()
        }
    }

    override fun onSelectFileChanged() {
        updateSelectionUi()
    }

    /**
     * With nothing selected, it shows a toast and returns. Otherwise the title carries the count
     * when more than one file is selected, and confirming hands the selection to the library's
     * delete callback. If that callback is null, nothing is deleted, but select mode is still
     * left.
     */
    private fun showDeleteDialog() {
        val selectFiles = FileManager.instance.getSelectMediaModelList()
        if (selectFiles.isEmpty()) {
            ToastUtil.showMsg(this, getString(R.string.tip_no_files_selected))
            return
        }
        val title: String
        if (selectFiles.size > 1) {
            title = getString(R.string.tip_delete_files, selectFiles.size)
        } else {
            title = String.format(getString(R.string.tip_delete_file))
        }
        val runnable = Runnable {
            FileLibApi.instance.fileActionCallback?.handleDeleteFiles(selectFiles)
            setSelectMode(false)
        }
        val alert=  AlertDialog.Builder(this, R.style.lib_file_manager_AlertDialogButtonAppearance)
            .setTitle(getString(R.string.title_dialog_warning))
            .setMessage(title)
            .setPositiveButton(getString(R.string.file_download_confirm)) { dialog, _ ->
                runnable.run()
                dialog?.dismiss()
            }.setNegativeButton(getString(R.string.file_download_cancel)){dialog, _ ->
                dialog?.dismiss()
            }.create()

        alert.show()
        alert.setColors(
            ContextCompat.getColor(this,R.color.color_999999),
            ContextCompat.getColor(this,R.color.txt_orange),
            ContextCompat.getColor(this,R.color.color_999999),
        )
    }




}
