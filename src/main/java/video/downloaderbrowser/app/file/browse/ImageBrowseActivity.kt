/*
 * Shows local pictures full screen, either as a swipeable ViewPager2 over the shared companion
 * list or as one zoomable PhotoView loaded from a path. onCreate reads the intent extras and fills
 * the adapter from mediaList. In the background it checks whether the first item is a stored
 * private file, which sets privateMode. privateMode then picks which popup menu opens and how the
 * last position is reported in finish. Picture-list reloads from FileManager and removals from the
 * private menu both keep mediaList and the adapter in the same order, because the pager index is
 * used to read mediaList.
 */
package video.downloaderbrowser.app.file.browse

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.github.chrisbanes.photoview.PhotoView
import com.vd.lib_pub_sdk.dt.DTHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dt.imageloader.ImageLoader
import me.vd.lib.file.manager.db.AppDataBase
import me.vd.lib.file.manager.eventbus.event.EventType
import me.vd.lib.file.manager.eventbus.event.PrivateFolderDataChangeEvent
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.widget.popupWindow.FileMenuPW
import me.vd.lib.file.manager.widget.popupWindow.PrivateFileMenuPW
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil
import me.vd.master.file.browse.event.PicPositionChangeEvent

import org.greenrobot.eventbus.EventBus

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.base.BaseActivity
import video.downloaderbrowser.app.file.browse.adapter.PicBrowseAdapter

class ImageBrowseActivity : BaseActivity(), View.OnClickListener,
    FileManager.LoadListener, PicBrowseAdapter.OnPicEventListener {
    companion object {
        /**
         * Shared static list that the caller fills before starting this screen. onCreate reads it,
         * onPictureMediaFileListChanged replaces it and removeCurrentPicture filters it.
         */
        var mediaList: List<MediaModel>? = null
    }

    lateinit var picBrowseAdapter: PicBrowseAdapter
    private var imagePath: String? = null
    private var imageIndex = 0
    private var mediaId: Long = 0

    /**
     * Starts false and becomes true only after the background lookup in onCreate finds a private
     * record for the first item's path. That single result is applied to the whole list.
     */
    private var privateMode: Boolean = false

    private var fileMenu: FileMenuPW? = null
    private var fromSource: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browse)

        // The title bar hides itself 2 seconds after creation; tapping the image shows it again
        // through toggleTitleBar.
        findViewById<TextView>(R.id.tv_title).postDelayed({
            hideTitleBar()
        }, 2000)

        //隐藏下载，隐藏标题
        findViewById<TextView>(R.id.tv_title).text = ""
        findViewById<TextView>(R.id.btn_title_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_menu).setImageResource(R.mipmap.icon_menu_more)
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.inc_title).setBackgroundColor(ContextCompat.getColor(this, R.color.color_alpha_white))

        val fileList: MutableList<MediaModel> = ArrayList<MediaModel>()
        picBrowseAdapter = PicBrowseAdapter(fileList, this)
        picBrowseAdapter.listener = this
        findViewById<ViewPager2>(R.id.vp_pic).adapter = picBrowseAdapter

        //接受数据
        fromSource = intent.getStringExtra("is_from")!!
        imagePath = intent.getStringExtra("image_path")
        imageIndex = intent.getIntExtra("image_index", 0)
        if(!mediaList.isNullOrEmpty()) {
            // Only mediaList[0] is looked up, on the IO dispatcher, and the result is assigned
            // once the coroutine resumes.
            launch {
                val privateFile = withContext(Dispatchers.IO){
                    AppDataBase.instant.privateFileDao().getPrivateFile(mediaList!![0].mediaLocalPath!!)
                }
                privateMode = privateFile != null
            }
        }

        // A missing or empty image_path selects pager mode at image_index. Otherwise the pager and
        // menu are hidden and only the single path is loaded, with no list behind it.
        if (imagePath.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_menu).visibility = View.VISIBLE
            picBrowseAdapter.setData(mediaList)
            findViewById<ViewPager2>(R.id.vp_pic).setCurrentItem(imageIndex, false)
        } else {
            findViewById<ViewPager2>(R.id.vp_pic).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE

            findViewById<PhotoView>(R.id.pv_single).visibility = View.VISIBLE
            findViewById<PhotoView>(R.id.pv_single).setOnClickListener(this)
            ImageLoader.load(
                this,
                imagePath,
                findViewById<PhotoView>(R.id.pv_single),
                null
            )
        }
        // Registered here and removed in onDestroy, so the picture-list callbacks stop once the
        // screen is destroyed.
        FileManager.instance.addLoadListener(this)
    }

    override fun onDestroy() {
        FileManager.instance.removeLoadListener(this)
        super.onDestroy()
    }

    private fun hideTitleBar() {
        findViewById<View>(R.id.inc_title).visibility = View.GONE
    }

    private fun showTitleBar() {
        findViewById<View>(R.id.inc_title).visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            me.vd.lib.site.center.R.id.iv_menu -> {
                if (mediaList.isNullOrEmpty()) return
                // The pager's current index reads mediaList directly, so the adapter and mediaList
                // must hold the same items in the same order.
                val mediaModel = mediaList?.get(findViewById<ViewPager2>(R.id.vp_pic).currentItem)
                var privateFile: PrivateFile? = null
                // The private-file lookup runs on IO and the menu is shown on Main; privateFile
                // stays null when there is no mediaModel.
                launch {
                    withContext(Dispatchers.IO) {
                        if(mediaModel != null){
                            privateFile = AppDataBase.instant.privateFileDao().getPrivateFile(mediaModel.mediaLocalPath!!)
                        }
                    }
                    withContext(Dispatchers.Main){
                        if (privateMode) {
                            showPrivateFileMenu(privateFile, v)
                        }else{
                            showFileMenu(mediaModel, v)
                        }
                    }
                }
            }
            R.id.pv_single -> {
                toggleTitleBar()
            }
        }
    }

    private fun showPrivateFileMenu(privateFile: PrivateFile?, v: View) {
        val privateFileMenu = PrivateFileMenuPW(this)
        // After a move or delete, an event is posted so other listeners can refresh, and then the
        // picture is dropped from this pager.
        privateFileMenu.onFileMoveListener = object : PrivateFileMenuPW.OnFileHandledListener {
            override fun onFileMovedToNormal(privateFile: PrivateFile) {
                EventBus.getDefault().post(PrivateFolderDataChangeEvent(eventType = EventType.MOVE))
                removeCurrentPicture()
            }

            override fun onFileDelete(privateFile: PrivateFile) {
                EventBus.getDefault().post(PrivateFolderDataChangeEvent(eventType = EventType.DELETE))
                removeCurrentPicture()
            }
        }
        privateFileMenu.privateFile = privateFile
        privateFileMenu.show(v)
    }

    private fun showFileMenu(mediaModel: MediaModel?, v: View) {
        fileMenu = FileMenuPW(this)
        fileMenu!!.mediaModel = mediaModel
        fileMenu!!.show(v)
    }

    // 移除当前图片，列表为空时关闭页面并返回 true
    private fun removeCurrentPicture(): Boolean {
        // The index is read once, so the adapter and mediaList both remove the same position.
        // Example: with 3 items at index 2, itemCount becomes 2, and because 2 >= 2 the pager
        // moves to index 1.
        val currentItemPosition = findViewById<ViewPager2>(R.id.vp_pic).currentItem
        picBrowseAdapter.removeData(findViewById<ViewPager2>(R.id.vp_pic).currentItem)
        // Filtering by the same index keeps mediaList aligned with the adapter for later menu
        // lookups.
        mediaList = mediaList?.filterIndexed { index, _ -> index != currentItemPosition }
        if (picBrowseAdapter.itemCount == 0) {
            finish()
            return true
        }
        if (currentItemPosition >= picBrowseAdapter.itemCount) {
            findViewById<ViewPager2>(R.id.vp_pic).setCurrentItem(picBrowseAdapter.itemCount - 1, false)
        }
        return false
    }

    private fun toggleTitleBar() {
        if (findViewById<View>(R.id.inc_title).visibility != View.VISIBLE) {
            //显示
            showTitleBar()
        } else {
            //隐藏
            hideTitleBar()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        GLog.d("onBackPressed")
        DTHelper.reportFileEvent(
            DTHelper.EVENT.filePictureBack,
            "picture",
            "" + mediaId,
            "local", "",
            fromSource
        )
        super.onBackPressed()
    }

    /**
     * Reports the final pager position so the list screen can sync. Private mode goes through
     * PrivateFolderManager and normal mode through PicPositionChangeEvent. Nothing is sent when
     * mediaList is empty, as in single-image mode or after the last item is removed.
     */
    override fun finish() {
        GLog.d("finish")
        if (!mediaList.isNullOrEmpty()) {
            if (privateMode) {
                // 刷新私有文件列表位置
                PrivateFolderManager.instant.refreshPrivateFileListPosition(findViewById<ViewPager2>(R.id.vp_pic).currentItem)
            } else {
                // 发送正常文件列表位置改变事件
                EventBus.getDefault()
                    .post(PicPositionChangeEvent(findViewById<ViewPager2>(R.id.vp_pic).currentItem))
            }
        }
        super.finish()
    }

    override fun onPicClick() {
        toggleTitleBar()
    }

    /**
     * Only picture-list changes affect this screen, so the audio, video and all-media callbacks do
     * nothing.
     */
    override fun onAudioMediaFileListChanged() {

    }

    override fun onVideoMediaFileListChanged() {

    }

    /**
     * In normal mode the whole list is replaced by FileManager's picture list and the position is
     * clamped. Example: at index 5 with a new list of 4, the pager moves to index 3. An empty list
     * closes the screen, and private mode ignores reloads.
     */
    override fun onPictureMediaFileListChanged() {
        val currentItemPosition = findViewById<ViewPager2>(R.id.vp_pic).currentItem
        if(!privateMode) {
            mediaList = FileManager.instance.listPicture
            if (mediaList.isNullOrEmpty()) {
                finish()
                return
            }
            picBrowseAdapter.clearData()
            picBrowseAdapter.setData(mediaList)
            if (currentItemPosition >= mediaList!!.size) {
                findViewById<ViewPager2>(R.id.vp_pic).setCurrentItem(mediaList!!.size - 1, false)
            }
        }
    }

    /**
     * Load failures are only logged; the pictures already shown stay in place.
     */
    override fun onLoadFail(msg: String) {
        GLog.w(msg)
    }

    override fun onAllMediaFileListChanged() {

    }

    /**
     * On RESULT_OK for request 1002, FileMenuPW.selectMediaModel is added to the private folder on
     * IO. A success toast shows when a PrivateFile comes back and a failure toast when the result
     * is null; nothing happens if no model is selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && requestCode == 1002) {
            GlobalScope.launch {
                if(FileMenuPW.selectMediaModel == null) return@launch
                var result: PrivateFile? = null
                withContext(Dispatchers.IO) {
                    result = PrivateFolderManager.instant.addPrivateFile(FileMenuPW.selectMediaModel!!)
                }
                withContext(Dispatchers.Main) {
                    if (result != null) {
                        ToastUtil.showMsg(
                            this@ImageBrowseActivity,
                            this@ImageBrowseActivity.getString(R.string.private_folder_file_lock_success_tip)
                        )
                    } else {
                        ToastUtil.showMsg(
                            this@ImageBrowseActivity,
                            this@ImageBrowseActivity.getString(R.string.private_folder_file_lock_failed_tip)
                        )
                    }
                }
            }
        }
    }
}
