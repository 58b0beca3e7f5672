/*
 * Adds a download control button to a file row's menu. Taps on it are routed by downloadState to
 * the callbacks of OnClickDownloadMenuListener, which happens only when menuListener implements
 * that interface; a plain menu listener gets nothing. showMenu uses the same state to decide
 * whether the more button appears.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.model.file.MediaModel
import me.vd.lib.file.manager.widget.FileItemMenuView

import video.downloaderbrowser.app.R

class CommonFileItemMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FileItemMenuView(context, attrs, defStyleAttr) {
    var selectable = false
    var downloadState: Int? = null

    /**
     * Mapping as coded: downloading or created calls onStartOrPause, paused or waiting calls
     * onRetry, and failed calls onCancel; completed, null and any other value do nothing.
     * mediaModel is passed as it stands and may be null.
     */
    private val downloadControlClickListener = OnClickListener { v ->
        (menuListener as? OnClickDownloadMenuListener)?.run {
            when (v.id) {
                R.id.ivMenuDownloadControl -> {
                    when (downloadState) {
                        AbstractDownloadTask.STATUS_DOWNLOADING, AbstractDownloadTask.STATUS_CREATED -> onStartOrPause(mediaModel)
                        AbstractDownloadTask.STATUS_PAUSED, AbstractDownloadTask.STATUS_WAITING -> onRetry(mediaModel)
                        AbstractDownloadTask.STATUS_FAILED -> onCancel(mediaModel)
                    }
                }
                R.id.ivMenuClose -> {
                    onMenuClose(mediaModel)
                }
            }
        }
    }

    var ivMenuDownloadControl: ImageView? = null

    interface OnClickDownloadMenuListener : FileItemMenuView.OnClickMenuListener {
        fun onStartOrPause(mediaModel: MediaModel?)
        fun onRetry(downloadfile: MediaModel?)
        fun onCancel(downloadfile: MediaModel?)
        fun onMenuClose(mediaModel: MediaModel?)
    }

    init {
        ivMenuDownloadControl = rootView.findViewById(R.id.ivMenuDownloadControl)
        ivMenuDownloadControl?.setOnClickListener(downloadControlClickListener)

    }

    override fun showMenu() {
        when (downloadState) {
            // A null state is treated like a finished file, so rows with no download state still
            // show the more button; both branches hide the checkbox.
            null, AbstractDownloadTask.STATUS_COMPLETED -> {
                ivMenuMore?.visibility = VISIBLE
                ivCheckBox?.visibility = GONE
            }
            else -> {
                ivMenuMore?.visibility = GONE
                ivCheckBox?.visibility = GONE
            }
        }
    }
}
