/*
 * Binds each media row of the file list to its download state and routes the row's menu actions to
 * the download manager. bindContent reads the model's download status, treating a missing status
 * as completed, and sets the menu icons, progress circle, state text and size labels from it and
 * from the matched download task before calling the base binder. bindContentClick lets only
 * completed items keep a content click, and bindMenu gives every holder its own OnCommonMenuClick.
 * The delete flow shares state: onMenuClose stores the model in selectedModel before opening the
 * dialog, and the dialog's confirm button reads it later.
 */
package me.vd.master.file.adapter

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import me.dt.util.common.net.NetworkUtils
import me.vd.lib.download.BrowserDownloadTask
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.db.BrowserDownloadTaskDBManager
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.ui.adapter.AdapterController
import me.vd.lib.file.manager.ui.adapter.FileHolderHelper
import me.vd.lib.file.manager.widget.FileItemContentView
import me.vd.lib.file.manager.widget.FileItemMenuView
import me.vd.lib.file.manager.widget.popupWindow.FileMenuPW
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.ToastUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.util.findBrowserDownloadTask
import video.downloaderbrowser.app.util.findDownloadTask
import video.downloaderbrowser.app.util.getDownloadStatus
import video.downloaderbrowser.app.widget.CommonFileItemContentView
import video.downloaderbrowser.app.widget.CommonFileItemMenuView

class CommonFileHolderHelper(context: Context, adapterController: AdapterController) :
    FileHolderHelper(context, adapterController) {

    private val tag = "FileHolderHelper"
    /**
     * Model picked for deletion by onMenuClose and read by the confirm button of the delete
     * dialog; it is never cleared, so it holds the last model whose close action was tapped.
     */
    private var selectedModel: MediaModel? = null

    /**
     * Keeps items of the given media type whose download has finished, with a missing status
     * counting as finished; a finished file with no task record stays in the list, while a paused
     * download of the same type is dropped.
     */
    override fun getListData(mediaType: String?): List<MediaModel> {
        return adapterController.adapter.listDatas.filter {
            it.mediaType == mediaType && (it.getDownloadStatus() ?: AbstractDownloadTask.STATUS_COMPLETED) == AbstractDownloadTask.STATUS_COMPLETED
        }
    }

    override fun bindContent(
        holder: EasyRViewHolder<*>,
        model: MediaModel,
        selectable: Boolean
    ) {
        val view = holder.convertView
        val fileContentView = view.findViewById<CommonFileItemContentView>(R.id.fileContentView)
        val fileMenuView = view.findViewById<CommonFileItemMenuView>(R.id.fileMenuView)
        // 0, 1: downloading; 2, 3: stopped; 4: completed; 5: failed
        val status = model.getDownloadStatus() ?: AbstractDownloadTask.STATUS_COMPLETED
        // The menu view gets the model, status and selection flag before the visibility below is
        // set.
        fileMenuView.mediaModel = model
        fileMenuView.downloadState = status
        fileMenuView.selectable = selectable
        // Completed rows show the "more" button unless it is hidden and never the download
        // control; the other listed statuses hide "more" and show the control except in selection
        // mode. A status outside these cases leaves both views as the recycled holder had them.
        when (status) {
            AbstractDownloadTask.STATUS_COMPLETED -> {
                fileMenuView.ivMenuMore?.visibility =
                    if (fileMenuView.hiddenFileMore) View.GONE else View.VISIBLE
                fileMenuView.ivMenuDownloadControl?.visibility = View.GONE
            }
            AbstractDownloadTask.STATUS_CREATED, AbstractDownloadTask.STATUS_DOWNLOADING, AbstractDownloadTask.STATUS_PAUSED, AbstractDownloadTask.STATUS_WAITING, AbstractDownloadTask.STATUS_FAILED -> {
                fileMenuView.ivMenuMore?.visibility = View.GONE
                fileMenuView.ivMenuDownloadControl?.visibility =
                    if (selectable) View.GONE else View.VISIBLE
            }
        }
        // The control icon shows the next action: stop while created or downloading, download
        // while paused or waiting, restart after failure.
        when (status) {
            AbstractDownloadTask.STATUS_CREATED, AbstractDownloadTask.STATUS_DOWNLOADING -> fileMenuView.ivMenuDownloadControl?.setImageResource(
                R.mipmap.icon_menu_stop
            )
            AbstractDownloadTask.STATUS_PAUSED, AbstractDownloadTask.STATUS_WAITING -> fileMenuView.ivMenuDownloadControl?.setImageResource(
                R.mipmap.icon_menu_download
            )
            AbstractDownloadTask.STATUS_FAILED -> fileMenuView.ivMenuDownloadControl?.setImageResource(
                R.mipmap.icon_menu_restart
            )
        }
        // Created and downloading rows format this speed with !! below, so those states need a
        // task with a speed.
        val downloadSpeed = model.findDownloadTask()?.downloadSpeed?.toLong()
        fileContentView.downloadStatus = status

        // Each state sets the circle's visibility and colour and the state label's text and
        // colour; completed rows hide the circle, the state label and the downloaded-size label.
        when (status) {
            AbstractDownloadTask.STATUS_CREATED, AbstractDownloadTask.STATUS_DOWNLOADING -> {
                fileContentView.circleProgressLayout.visibility =
                    if (selectable) View.GONE else View.VISIBLE
                fileContentView.tvDownloadState.visibility = View.VISIBLE
                fileContentView.circleProgressView.setProgressColor(
                    ContextCompat.getColor(
                        fileContentView.context,
                        me.vd.lib.browser.R.color.color_primary
                    )
                )
                // The label shows the formatted speed followed by "/s ".
                fileContentView.tvDownloadState.text =
                    FileSizeUtil.formatFileSizeForM(downloadSpeed!!) + "/s "
                fileContentView.tvDownloadState.setTextColor(
                    ContextCompat.getColor(
                        fileContentView.context,
                        me.vd.lib.file.manager.R.color.btn_color_FFAC33
                    )
                )
            }
            AbstractDownloadTask.STATUS_PAUSED, AbstractDownloadTask.STATUS_WAITING -> {
                fileContentView.circleProgressLayout.visibility =
                    if (selectable) View.GONE else View.VISIBLE
                fileContentView.circleProgressView.setProgressColor(
                    ContextCompat.getColor(
                        fileContentView.context,
                        com.vd.lib_pub_sdk.R.color.color_c8c9cc
                    )
                )
                fileContentView.tvDownloadState.visibility = View.VISIBLE
                fileContentView.tvDownloadState.text =
                    fileContentView.context.getString(com.vd.lib_pub_sdk.R.string.tip_download_stop)
                fileContentView.tvDownloadState.setTextColor(
                    ContextCompat.getColor(
                        fileContentView.context,
                        com.vd.lib_pub_sdk.R.color.color_999999
                    )
                )
            }
            AbstractDownloadTask.STATUS_COMPLETED -> {
                fileContentView.circleProgressLayout.visibility = View.GONE
                fileContentView.tvDownloadState.visibility = View.GONE
                fileContentView.tvMediaDownloadSize.visibility = View.GONE
            }
            AbstractDownloadTask.STATUS_FAILED -> {
                fileContentView.circleProgressLayout.visibility =
                    if (selectable) View.GONE else View.VISIBLE
                fileContentView.tvDownloadState.visibility = View.VISIBLE
                fileContentView.circleProgressView.setProgressColor(
                    ContextCompat.getColor(
                        fileContentView.context,
                        com.vd.lib_pub_sdk.R.color.color_c8c9cc
                    )
                )
                fileContentView.tvDownloadState.text =
                    fileContentView.context.getString(com.vd.lib_pub_sdk.R.string.download_state_failed)
                fileContentView.tvDownloadState.setTextColor(
                    ContextCompat.getColor(
                        fileContentView.context,
                        me.vd.lib.browser.R.color.color_FB4E20
                    )
                )
            }
        }
        // The total comes from the browser task's byte total, then the model's own size, then 0.
        // When a total is known, transferred bytes are capped at it, so a task reporting 120 of
        // 100 bytes counts as 100.
        val totalSize = model.findBrowserDownloadTask()?.bytes_total ?: model.mediaSize ?: 0L
        var currentSize = model.findBrowserDownloadTask()?.bytes_transferred ?: 0L
        if (totalSize > 0L) {
            currentSize = currentSize.coerceAtMost(totalSize)
        }
        // The multiplication is done on Long, so large sizes cannot overflow Int. For example, 50
        // MB of 200 MB gives 25, and a total of 0 gives 0.
        var progress: Int = if (totalSize == 0L) 0 else (100L * currentSize / totalSize).toInt()
        if (model is VideoModel) {
            // HLS videos replace the byte percentage with a segment count: 3 of 12 segments gives
            // 25. A missing task counts as 1 total and 0 done, and a total of 0 is used as 1. The
            // size labels below still show bytes.
            if (model.isHLSVideo) {
                // HLS progress is measured in downloaded segments
                val totalSegmentCount =
                    (model as MediaModel).findDownloadTask()?.totalSegmentCount ?: 1
                val completedSegmentCount =
                    ((model as MediaModel).findDownloadTask()?.completedSegmentCount ?: 0)
                progress =
                    (100L * completedSegmentCount / (if (totalSegmentCount == 0) 1 else totalSegmentCount)).toInt()
            }
        }
        // downloadStatus holds the status set above, so completed items hide both size labels.
        if (fileContentView.downloadStatus == AbstractDownloadTask.STATUS_COMPLETED) {
            fileContentView.tvMediaDownloadSize.visibility = View.GONE
        } else {
            fileContentView.tvMediaDownloadSize.visibility = View.VISIBLE
            val mbSize = CommonFileItemContentView.formatSizeInMb(currentSize)
            fileContentView.tvMediaDownloadSize.setText(mbSize + " MB")
        }

        // Completed rows swap the total-size label for a spacer. Other rows show "/", the
        // formatted total and " MB".
        if (fileContentView.downloadStatus == AbstractDownloadTask.STATUS_COMPLETED) {
            fileContentView.tvDownloadTotalSize.visibility = View.GONE
            fileContentView.spaceTotalSize.visibility = View.VISIBLE
        } else {
            fileContentView.tvDownloadTotalSize.visibility = View.VISIBLE
            fileContentView.spaceTotalSize.visibility = View.GONE
            val mbSize = CommonFileItemContentView.formatSizeInMb(totalSize)
            fileContentView.tvDownloadTotalSize.text = "/" + mbSize + " MB"

        }

        // Clamped to 0–100 before the status mapping below.
        progress = progress.coerceIn(0, 100)
        // a full circle is only shown once the download has completed
        val currentProgress: Int = when (fileContentView.downloadStatus) {
            AbstractDownloadTask.STATUS_COMPLETED -> 100
            // A failed row shows an empty circle, however many bytes were written.
            AbstractDownloadTask.STATUS_FAILED -> 0
            else -> if(progress==100) 98 else progress
        }
        fileContentView.circleProgressView.setProgress(currentProgress)

        // The base binding runs only after the download-specific views are set.
        super.bindContent(holder, model, selectable)
    }

    override fun bindContentClick(
        holder: EasyRViewHolder<*>,
        model: MediaModel,
        content: FileItemContentView,
        selectable: Boolean
    ) {
        // Any value other than COMPLETED, null included, clears the click listener and skips the
        // base binding. bindContent still draws null-status rows as completed.
        val downloadStatus = model.getDownloadStatus()
        if(downloadStatus!=AbstractDownloadTask.STATUS_COMPLETED) {
            content.setOnClickListener(null)
            return
        }
        super.bindContentClick(holder, model, content, selectable)
    }

    /**
     * The base menu binding is not called; each holder gets a listener tied to it.
     */
    override fun bindMenu(holder: EasyRViewHolder<*>, menu: FileItemMenuView) {
        menu.menuListener = OnCommonMenuClick(holder)
    }


    /**
     * Handles one row's menu actions. The holder is kept so that retry and cancel can refresh that
     * row by its adapter position.
     */
    inner class OnCommonMenuClick(private val viewHolder: EasyRViewHolder<*>) : CommonFileItemMenuView.OnClickDownloadMenuListener {

        /**
         * The browser task is looked up before the popup opens so a rename can update it. A rename
         * with a blank name or path, or on a row with no browser task, changes nothing.
         */
        override fun onClickMore(v: View, mediaModel: MediaModel?) {
            val browserDownloadTask = if (mediaModel != null) mediaModel.findBrowserDownloadTask() else null
            val menuPop = FileMenuPW(context)
            menuPop.mediaModel = mediaModel
            menuPop.onFileMenuClickCallback = object: FileMenuPW.OnFileMenuClickCallback {
                override fun onFileRenameSuccess(model: MediaModel?, newName: String?, newFilePath: String?) {
                    if (browserDownloadTask != null) {
                        if (!newName.isNullOrBlank() && !newFilePath.isNullOrBlank()) {
                            updateTaskFile(browserDownloadTask, newName, newFilePath)
                        }
                    }
                }
            }
            menuPop.show(v)

        }

        /**
         * The model is stored first because the dialog's confirm handler reads selectedModel, not
         * a parameter.
         */
        override fun onMenuClose(model: MediaModel?) {
            selectedModel = model
            this@CommonFileHolderHelper.showDeleteTipDialog()
        }

        /**
         * Pauses the task and sets its speed to 0; bindContent reads that speed for the state
         * label.
         */
        override fun onStartOrPause(model: MediaModel?) {
            model?.let { it.findDownloadTask()?.pause() } // 停止
            model?.let { it.findDownloadTask()?.setDownloadSpeed(0f) } // 停止
        }

        /**
         * Starts the task and refreshes this row so its icons and progress are redrawn. On a
         * mobile network it also shows a toast.
         */
        override fun onRetry(model: MediaModel?) {
            model?.let { it.findDownloadTask()?.start() }
            adapterController.adapter.notifyItemChanged(viewHolder.getAdapterPosition()) // 恢复
            if (NetworkUtils.isMobileNetwork(context)) {
                ToastUtil.showMsg(this@CommonFileHolderHelper.context, context?.getString(com.vd.lib_pub_sdk.R.string.dl_with_4g))
            }
        }

        /**
         * Like onRetry, this starts the task and refreshes the row, but it shows no network toast.
         */
        override fun onCancel(model: MediaModel?) {
            model?.let { it.findDownloadTask()?.start() } //重试
            adapterController.adapter.notifyItemChanged(viewHolder.getAdapterPosition())
        }
    }

    companion object {
        /**
         * Declared as an extension on the helper so it can use its context and the private
         * selectedModel. Cancel only dismisses the dialog. Confirm asks BrowserDownloadManager to
         * delete the task found for selectedModel, and does nothing if no model is stored.
         */
        private fun CommonFileHolderHelper.showDeleteTipDialog( ) {
            val deleteDialog = AlertDialog.Builder(context)
                .setMessage(this.context.getString(com.vd.lib_pub_sdk.R.string.tip_delete_download_task))
                .setTitle(this.context.getString(me.vd.lib.browser.R.string.title_dialog_warning))
                .setNegativeButton(
                    this.context.getString(com.vd.lib_pub_sdk.R.string.file_download_cancel),
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
                .setPositiveButton(
                    this.context.getString(com.vd.lib_pub_sdk.R.string.file_download_confirm),
                    object: DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface?,
                            which: Int
                        ) {
                            if (
                                selectedModel != null) {
                                BrowserDownloadManager.getInstance().deleteDownloadTask(
                                    selectedModel?.let { it.findDownloadTask() }
                                )
                            }
                        }
                    }
                )
                .create()
            deleteDialog.show()
            // The buttons are fetched only after show(), when the dialog has created them.
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                context.getResources()
                    .getColor(com.vd.lib_pub_sdk.R.color.color_999999)
            )
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                context.getResources().getColor(me.vd.lib.browser.R.color.color_primary)
            )
        }

        /**
         * Only a completed task gets the new file name and destination path written to the
         * database; any other task is left unchanged.
         */
        private fun updateTaskFile(task: BrowserDownloadTask, name: String, newFillPath: String) {
            val taskDBManager = BrowserDownloadTaskDBManager.getInstance()
            if (task.download_status == AbstractDownloadTask.STATUS_COMPLETED) {
                task.filename = name
                task.dest_path = newFillPath
                taskDBManager.updateTask(task)
            }
        }
    }


}
