/*
 * Binds grid rows for video files: it fills in the cover, duration, name and size, and shows
 * either a menu button or a check box depending on selection mode. A row tap does one of two
 * things. Outside selection mode it opens the file through the file action callback, passing the
 * download-folder files of the same type. In selection mode it toggles the row through the
 * companion helper. The menu opens a file popup, and a rename there is copied into the matching
 * completed download task. The media model is kept in view tags so the click handlers can read it
 * back.
 */
package me.vd.master.file.adapter

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import me.dt.imageloader.ImageLoader
import me.vd.lib.download.BrowserDownloadTask
import me.vd.lib.download.db.BrowserDownloadTaskDBManager
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.ui.adapter.AdapterController
import me.vd.lib.file.manager.ui.adapter.FileHolderHelper
import me.vd.lib.file.manager.widget.popupWindow.FileMenuPW
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import me.vd.lib.vdutils.utils.TimeUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.file.DownloadDirMediaFileManager
import video.downloaderbrowser.app.util.findBrowserDownloadTask

/**
 * 默认grid 媒体文件 Holder Helper
 */
class CommonGridFileHolderHelper(context: Context?, adapterController: AdapterController) : FileHolderHelper(context!!, adapterController), View.OnClickListener {
    private val logTag = "FileHolderHelper"

    override fun bindContent(holder: EasyRViewHolder<*>, baseFile: MediaModel, selectMode: Boolean) {
        // Only VideoModel rows are bound; for any other model the views are left as they are.
        if (baseFile !is VideoModel) return
        val coverIv = holder.retrieveView(R.id.cover_iv) as ImageView
        val lengthTv = holder.retrieveView(R.id.length_tv) as TextView
        val nameTv = holder.retrieveView(R.id.name_tv) as TextView
        val videoSizeTv = holder.retrieveView(R.id.video_size) as TextView
        val menuBtn = holder.retrieveView(R.id.video_menu_btn) as ImageView
        val checkBtn = holder.retrieveView(R.id.video_check_btn) as ImageView
        lengthTv.text = TimeUtil.getMediaDurationHHMMSS(baseFile.videoPlayTime)
        val videoThumbPath = baseFile.getVideoThumbPath()
        // The thumbnail path is used only when it is non-blank and the file exists; otherwise the
        // cover is loaded from the media file itself as a file Uri.
        if (videoThumbPath.isNullOrBlank() || !File(baseFile.getVideoThumbPath()).exists()) ImageLoader.load(context, Uri.fromFile(File(baseFile.getMediaLocalPath())), coverIv, null) else ImageLoader.load(context, baseFile.getVideoThumbPath(), coverIv, null)
        nameTv.text = baseFile.getMediaName()
        //设置video size
        val mediaSize = baseFile.getMediaSize()
        // A null size counts as 0, and the value is divided by 1024 twice, so 5,242,880 becomes
        // 5.00 MB.
        val s = (mediaSize ?: 0L) / 1024.0 / 1024.0
        videoSizeTv.text = String.format("%.2f", s) + " MB"

        videoSizeTv.visibility = View.VISIBLE
        //处理Check 逻辑
        if (!selectMode) {
            //设置menu
            menuBtn.visibility = View.VISIBLE
            //隐藏check Btn
            checkBtn.visibility = View.GONE
            // The tag lets onClick get the model back from the button without any other lookup.
            menuBtn.tag = baseFile
            menuBtn.setOnClickListener(this)
        } else {
            //隐藏menu
            menuBtn.visibility = View.GONE
            //显示check Btn
            checkBtn.visibility = View.VISIBLE
            setCheckedIcon(checkBtn, FileManager.getInstance().isMediaModelSelected(baseFile))
        }
        // selectMode is captured when the row is bound, so the tap behaves by the mode at bind
        // time until the row is bound again.
        holder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!selectMode) {
                    val fileActionCallback = FileLibApi.instance.fileActionCallback
                    fileActionCallback?.onFileContentClick(this@CommonGridFileHolderHelper.context, baseFile, getListData(baseFile.mediaType), holder.adapterPosition)
                } else {
                    // The model is put on the check view's tag because toggleSelection reads it
                    // from there and does nothing without it.
                    val checkIv = holder.retrieveView(R.id.video_check_btn) as ImageView
                    checkIv.tag = baseFile
                    toggleSelection(this@CommonGridFileHolderHelper, checkIv)
                }
            }
        })
    }

    /**
     * 更新下载任务
     */
    fun updateTaskPaths(task: BrowserDownloadTask, filename: String, destPath: String) {
        val taskDBManager = BrowserDownloadTaskDBManager.getInstance()
        // Only completed tasks are changed; for any other status the rename is not written to the
        // task database.
        if (task.download_status == AbstractDownloadTask.STATUS_COMPLETED) {
            task.filename = filename
            task.dest_path = destPath
            taskDBManager!!.updateTask(task)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.video_menu_btn) {
            if (v.tag is MediaModel) {
                val videoModel = v.tag as MediaModel
                // The task is looked up before the popup opens and captured by the callback. A
                // rename is synced only when a task was found and both the new name and the new
                // path are non-blank.
                val task: BrowserDownloadTask? = videoModel.findBrowserDownloadTask()
                val pw = FileMenuPW(context)
                pw.onFileMenuClickCallback = object: FileMenuPW.OnFileMenuClickCallback{
                    override fun onFileRenameSuccess(mediaModel: MediaModel?, newName: String?, newFilePath: String?) {
                        //同步更新下载任务
                        if (task != null){
                            if (!newName.isNullOrBlank() && !newFilePath.isNullOrBlank()) {
                                updateTaskPaths(task,newName,newFilePath)
                            }
                        }
                    }
                }
                pw.mediaModel = videoModel
                pw.show(v)
            }
        }
    }

    //获取下载文件夹文件列表
    override fun getListData(mediaType: String?): List<MediaModel> {
        // Filtering uses plain equality on mediaType, so a null type matches only models whose
        // type is also null.
        val allDownloadDirMediaFile = DownloadDirMediaFileManager.getAllDownloadDirMediaFile()
        return allDownloadDirMediaFile.filter {
            it.mediaType == mediaType
        }
    }

    companion object {
        /**
         * The current state comes from FileManager, and the icon is flipped before the adapter
         * adds or removes the model. A view whose tag is not a MediaModel is ignored.
         */
        fun toggleSelection(holderHelper: CommonGridFileHolderHelper, itemView: ImageView) {
            if (itemView.tag is MediaModel) {
                val video = itemView.tag as MediaModel
                val selected = FileManager.getInstance().isMediaModelSelected(video)
                setCheckedIcon(itemView, !selected)
                if (!selected) {
                    holderHelper.adapterController.adapter.addSelectMediaModel(video)
                } else {
                    holderHelper.adapterController.adapter.removeSelectMediaModel(video)
                }
            }
        }


        private fun setCheckedIcon(itemView: ImageView, isChecked: Boolean) {
            itemView.setImageResource(if (isChecked) R.mipmap.lib_file_manager_icon_checked else R.mipmap.lib_file_manager_icon_uncheck)
        }
    }
}
