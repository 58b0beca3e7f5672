/*
 * Binds rows of the private-folder list. Date rows get their date text. File rows get a media
 * model converted from the PrivateFile and cached by path, then their content is refreshed by kind
 * and a checkbox or menu is shown depending on isEdit. A content tap toggles the check in edit
 * mode; otherwise it hands all convertible models and the tapped index to the library's file
 * action callback. Check changes and popup actions report back only by posting
 * PrivateFolderDataChangeEvent types.
 */
package me.vd.lib.file.manager.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.eventbus.event.EventType
import me.vd.lib.file.manager.eventbus.event.PrivateFolderDataChangeEvent
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.FileTimeModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.model.file.privatefolder.PrivateFile
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.widget.FileItemContentView
import me.vd.lib.file.manager.widget.FileItemMenuView
import me.vd.lib.file.manager.widget.popupWindow.PrivateFileMenuPW
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import org.greenrobot.eventbus.EventBus
import java.util.LinkedHashMap

class PrivateFolderHelper(
        val context: Context,
        val adapter: PrivateFileAdapter) : FileItemMenuView.OnCheckStateChangeListener {
    private val tag = "PrivateFolderHelper"

    var hiddeMenuMore: Boolean = false
    var isEdit: Boolean = false
    /**
     * Keyed by filePathName in insertion order; nothing here removes entries, so a path keeps its
     * first converted model.
     */
    var pathAndMediaModelMap: MutableMap<String?, MediaModel?> = LinkedHashMap()

    fun bindData(viewHolder: EasyRViewHolder<*>, data: Any?) {
        if (data is FileTimeModel) {
            val timeModel = data
            val tvFileDate = viewHolder.convertView.findViewById<TextView>(R.id.tvFileDate)
            tvFileDate.text = timeModel.date
        } else if (data is me.vd.lib.file.manager.model.file.privatefolder.PrivateFile) {
            val file = data
            val fileContentView = viewHolder.convertView.findViewById<FileItemContentView>(R.id.fileContentView)
            val fileMenuView = viewHolder.convertView.findViewById<FileItemMenuView>(R.id.fileMenuView)
            fileMenuView.setHiddenFileMore(hiddeMenuMore)
            // If the file cannot be converted, the row gets the hide-more flag and a menu listener
            // for this file, and its content tap is cleared. Its content is not rebound.
            val model = getOrCreateMediaModel(file)
            if (model == null) {
                fileMenuView.setMediaModel(null)
                fileMenuView.setMenuListener(OnMenuClick(viewHolder, file))
                fileContentView.setOnClickListener(null)
                return
            }
            if (model is VideoModel) {
                fileContentView.refreshVideoInfo(model)
            } else if (model is PictureModel) {
                fileContentView.refressPictureInfo(model)
            } else {
                fileContentView.refreshMediaInfo(model)
            }
            fileMenuView.setMediaModel(model)
            // Both branches reset the row's state, because a recycled holder may still show
            // another file's check or menu.
            if (isEdit) {
                if (file.isChecked) {
                    fileMenuView.showCheckBox(true)
                } else {
                    fileMenuView.showCheckBox(false)
                }
            } else {
                fileMenuView.showMenu()
            }
            fileMenuView.setMenuListener(OnMenuClick(viewHolder, file))
            fileContentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isEdit) {
                        viewHolder.convertView
                            .findViewById<FileItemMenuView>(R.id.fileMenuView)
                            .changeCheck()
                    } else {
                        // The list is rebuilt on every tap and skips files that fail to convert.
                        // The index therefore counts only convertible files and can differ from
                        // the adapter position. Because model is the cached instance, indexOf
                        // finds it.
                        val mediaModelList = getMediaModelList(adapter.getDataList())
                        FileLibApi.instance.fileActionCallback
                            ?.onFileContentClick(context,
                                model,
                                mediaModelList,
                                mediaModelList.indexOf(model))
                    }
                }
            })
            // Lets onCheckChanged below copy the row's check state into the adapter data.
            fileMenuView.setOnCheckStateChangeListener(this)
        }
    }

    /**
     * Returns the cached model for the file's path and converts the file on a miss. A null
     * conversion result is stored too, but a later lookup reads it as a miss, so such files are
     * converted again on every bind and list build.
     */
    private fun getOrCreateMediaModel(file: PrivateFile): MediaModel? {
        var model = pathAndMediaModelMap[file.filePathName]
        if (model == null) {
            model = PrivateFolderManager.convertToMediaFile(file)
            pathAndMediaModelMap[file.filePathName] = model
        }
        return model
    }

    private fun getMediaModelList(list: List<PrivateFile>): List<MediaModel> {
        return list.mapNotNull {
            getOrCreateMediaModel(it)
        }
    }

    /**
     * Holds the file captured at bind time. onClickMore ignores its mediaModel argument and gives
     * that captured file to the popup.
     */
    inner class OnMenuClick(
            val viewHolder: EasyRViewHolder<*>,
            val privateFile: PrivateFile) : FileItemMenuView.OnClickMenuListener {

        override fun onClickMore(v: View, mediaModel: MediaModel?) {
            PrivateFileMenuPW(context).apply {
                onFileMoveListener = object : PrivateFileMenuPW.OnFileHandledListener {
                    override fun onFileMovedToNormal(privateFile: PrivateFile) {
                        // The posted event carries only its type, not the moved or deleted file.
                        EventBus.getDefault().post(PrivateFolderDataChangeEvent(eventType = EventType.MOVE))
                    }

                    override fun onFileDelete(privateFile: PrivateFile) {
                        EventBus.getDefault().post(PrivateFolderDataChangeEvent(eventType = EventType.DELETE))
                    }
                }
                this.privateFile = privateFile
                show(v)
            }
        }
    }

    /**
     * A null model is ignored. Every adapter entry whose filePathName equals the model's
     * mediaLocalPath takes the new state, and UPDATE is posted even if no entry matched.
     */
    override fun onCheckChanged(v: View, mediaModel: MediaModel?, checked: Boolean) {
        mediaModel ?: return
        adapter.getDataList().forEach { privateFile ->
            if (privateFile.filePathName == mediaModel.mediaLocalPath) {
                privateFile.isChecked = checked
            }
        }
        EventBus.getDefault().post(PrivateFolderDataChangeEvent(eventType = EventType.UPDATE))
    }
}
