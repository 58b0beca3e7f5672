/*
 * Fills a file row from a model: date headers get their text, and media rows get type-specific
 * content plus either an action menu or a check box. The selectModel flag passed in on each bind
 * decides between menu and check box. In check box mode this object listens for check changes and
 * forwards them through the AdapterController to the adapter, which records them in FileManager.
 * Content taps either report to the FileLibApi callback with the matching media list or toggle the
 * row's check box.
 */
package me.vd.lib.file.manager.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.model.file.AudioModel
import me.vd.lib.file.manager.model.file.FileTimeModel
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.model.file.PictureModel
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.file.manager.widget.FileItemContentView
import me.vd.lib.file.manager.widget.FileItemMenuView
import me.vd.lib.file.manager.widget.popupWindow.FileMenuPW
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder

open class FileHolderHelper(
    val context: Context,
    val adapterController: AdapterController
) : FileItemMenuView.OnCheckStateChangeListener {
    private val TAG = "FileHolderHelper"

    /**
     * Applied to the menu view on each bind, so a change shows only on rows bound afterwards.
     */
    var hiddeMenuMore = false

    fun bindData(viewHolder: EasyRViewHolder<*>, data: Any?, selectModel: Boolean) {
        // Data that is neither a FileTimeModel nor a MediaModel leaves the row unchanged.
        if (data is FileTimeModel) {
            var view = viewHolder.convertView.findViewById<TextView>(R.id.tvFileDate)
            view.text = data.date
        } else if (data is MediaModel) {
            bindContent(viewHolder, data, selectModel)
        }
    }

    protected open fun bindContent(holder: EasyRViewHolder<*>, model: MediaModel, selectModel: Boolean) {
        var contentView = holder.convertView.findViewById<FileItemContentView>(R.id.fileContentView)
        var menuView = holder.convertView.findViewById<FileItemMenuView>(R.id.fileMenuView)
        menuView.setHiddenFileMore(hiddeMenuMore)

        when (model) {
            is VideoModel ->
                contentView.refreshVideoInfo(model)

            is PictureModel ->
                contentView.refressPictureInfo(model)

            is AudioModel ->
                contentView.refreshAudioInfo(model)
            else -> contentView.refreshMediaInfo(model)
        }

        menuView.setMediaModel(model)
        if (!selectModel) {
            menuView.showMenu()
            bindMenu(holder, menuView);
        } else {
            // The check state is read from FileManager on every bind, so a reused row view shows
            // the selection of the model now bound to it.
            menuView.showCheckBox(FileManager.getInstance().isMediaModelSelected(model))
            menuView.setOnCheckStateChangeListener(this)
        }
        bindContentClick(holder, model, contentView, selectModel)
    }


    protected open fun bindMenu(holder: EasyRViewHolder<*>, view: FileItemMenuView) {
        view.setMenuListener(OnMenuClick(holder))
    }

    inner class OnMenuClick(val viewHolder: EasyRViewHolder<*>) : FileItemMenuView.OnClickMenuListener {
        override fun onClickMore(v: View, mediaModel: MediaModel) {
            val pw = FileMenuPW(context)
            pw.mediaModel = mediaModel
            pw.show(v)
        }
    }

    protected open fun bindContentClick(holder: EasyRViewHolder<*>, mediaModel: MediaModel, view: FileItemContentView, selectModel: Boolean) {
        // selectModel and mediaModel are captured at bind time, while holder.adapterPosition is
        // read only when the click happens, so it gives the row's position at that moment.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!selectModel) {
                    FileLibApi.instance.fileActionCallback?.onFileContentClick(
                        context, mediaModel, getListData(mediaModel.mediaType), holder.adapterPosition)
                } else {
                    holder.convertView.findViewById<FileItemMenuView>(R.id.fileMenuView).changeCheck()
                }
            }
        })
    }

    /**
     * Picks the full list passed along with a content tap; any other or null type falls back to
     * the video list.
     */
    open fun getListData(mediaType: String?): List<MediaModel> {
        when (mediaType) {
            "TYPE_MEDIA_AUDIO" -> return FileManager.getInstance().getListAudio()
            "TYPE_MEDIA_VIDEO" -> return FileManager.getInstance().getListVideo()
            "TYPE_MEDIA_PICTURE" -> return FileManager.getInstance().getListPicture()
            else -> return FileManager.getInstance().getListVideo()

        }
    }

    /**
     * A null model is ignored; otherwise the change goes through the adapter, which updates the
     * FileManager selection.
     */
    override fun onCheckChanged(v: View, mediaModel: MediaModel?, checked: Boolean) {
        if (mediaModel == null) {
            return
        }
        if (checked) {
            adapterController.adapter.addSelectMediaModel(mediaModel)
        } else {
            adapterController.adapter.removeSelectMediaModel(mediaModel)
        }
    }

}
