/*
 * Shows a file row with extra download widgets: the init block looks up the text views, the
 * circular progress view, its frame and a spacer by id, and exposes them for callers to fill.
 * downloadStatus gates updateTotalSize, so callers must set it before pushing a size for a row
 * that is not yet complete.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView

import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.file.manager.widget.FileItemContentView

import video.downloaderbrowser.app.R

class CommonFileItemContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FileItemContentView(context, attrs, defStyleAttr) {
    lateinit var tvDownloadTotalSize: TextView
    lateinit var tvDownloadState: TextView
    lateinit var tvMediaDownloadSize: TextView
    lateinit var circleProgressView: CircleProgressView2
    lateinit var circleProgressLayout: FrameLayout
    private lateinit var tvMediaFrom: TextView
    lateinit var spaceTotalSize: Space
    /**
     * Starts at 0, but init overwrites it, so a fresh view shows sizes until a caller sets another
     * status.
     */
    var downloadStatus = 0

    companion object {
        /**
         * Converts bytes to megabytes with two decimals, e.g. 1572864 / 1024 / 1024 = 1.5 gives
         * "1.50"; String.format uses the default locale, so the separator may be a comma.
         */
        fun formatSizeInMb(size: Long): String {
            return String.format("%.2f", (size / 1024.0 / 1024.0))
        }
    }

    init {
        tvMediaFrom = rootView.findViewById(R.id.tvMediaFrom)
        tvDownloadTotalSize = rootView.findViewById(R.id.tvDownloadTotalSize)
        tvDownloadState = rootView.findViewById(R.id.tvDownloadState)
        tvMediaDownloadSize = rootView.findViewById(R.id.tvMediaDownloadSize)
        circleProgressView = rootView.findViewById(R.id.circleProgressView2)
        circleProgressLayout = rootView.findViewById(R.id.circleProgressFl)
        spaceTotalSize = rootView.findViewById(R.id.spaceTotalSize)
        // Set after the lookups. A completed status is the only one for which updateTotalSize shows the
        // size.
        downloadStatus = AbstractDownloadTask.STATUS_COMPLETED
    }

    override fun updateTotalSize(totalByte: Long) {
        // Any other status hides tvTotalSize instead of filling it.
        if (downloadStatus != AbstractDownloadTask.STATUS_COMPLETED) {
            tvTotalSize.visibility = View.GONE
        } else {
            super.updateTotalSize(totalByte)
        }
    }
}
