/*
 * Shows downloaded media rows through the shared file-row helper with its more-menu hidden, and
 * sends long presses on each row's content view to a listener that can be set. Each bind puts the
 * row's item in that view's tag, so the view passed to the listener carries the pressed item.
 */
package video.downloaderbrowser.app.home.search.download.adapter

import android.content.Context
import android.view.View

import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.ui.widget.recyclerview.easyadapter.EasyRViewHolder
import me.vd.master.file.adapter.CommonFileAdapter
import me.vd.master.file.adapter.CommonFileHolderHelper

import video.downloaderbrowser.app.R

class DownloadCommonFileAdapter(
    listData: List<MediaModel>?,
    context: Context
) : CommonFileAdapter(listData ?: emptyList(), context) {

    var longClickListener: View.OnLongClickListener? = null

    override fun onBindData(wHolder: EasyRViewHolder<*>?, t: Any?, position: Int) {
        if (wHolder == null || t == null) return
        // The helper is built on the first bind and reused afterwards, so the hidden-menu flag is
        // set before any row is bound.
        if (holderHelper == null) {
            holderHelper = CommonFileHolderHelper(context, this).also {
                it.hiddeMenuMore = true
            }
        }
        holderHelper?.bindData(wHolder, t, selectModel)

        val fileContentView = wHolder.retrieveView<View>(R.id.fileContentView)
        fileContentView.tag = t

        // Returns false when no listener is set, which leaves the press unconsumed.
        wHolder.retrieveView<View>(R.id.fileContentView).setOnLongClickListener {
            return@setOnLongClickListener longClickListener?.onLongClick(it) ?: false
        }

    }

}
