/*
 * Small widget showing the total download speed and overall progress from the browser download
 * manager. It inflates its layout in init. While attached to a window, it listens to GDownload
 * task events. Each handled event reads BrowserDownloadManager again and either shows the
 * formatted speed and total progress, or hides the text and resets progress to 0 when nothing is
 * downloading. Completion also passes the task's original page URL to LocalApi. Invalid and
 * waiting events leave the display as it was.
 */
package me.vd.lib.browser.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import me.vd.lib.browser.R
import me.vd.lib.browser.base.LocalApi
import me.vd.lib.download.component.BrowserDownloadManager
import me.vd.lib.download.core.GDownload
import me.vd.lib.download.listener.DownloadTaskListener
import me.vd.lib.download.model.task.AbstractDownloadTask
import me.vd.lib.ui.widget.CircleProgressView
import me.vd.lib.vdutils.utils.FileSizeUtil

class DownloadSpeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both views are assigned in init, before the view can be attached. Listener callbacks only
     * come after registration in onAttachedToWindow, so they find these fields set.
     */
    private lateinit var speedText: TextView
    private lateinit var progressView: CircleProgressView

    /**
     * Each handled callback ignores which task fired. It rebuilds the display from manager-wide
     * totals, so the result depends only on the manager's state at call time.
     */
    private val downloadTaskListener = object : DownloadTaskListener {
        override fun onDownloadCreated(downloadTask: AbstractDownloadTask) {
            val downloadManager = BrowserDownloadManager.getInstance()
            if (downloadManager.hasDownloadingTask()) {
                // The speed is converted to Long, formatted by FileSizeUtil, and passed as the
                // only format argument to R.string.download_speed.
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                // With nothing downloading, the text is hidden and cleared and the ring drops to
                // 0, so stale speed text is not shown when the text becomes visible again.
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }
        }

        override fun onDownloadStart(downloadTask: AbstractDownloadTask) {
            val downloadManager = BrowserDownloadManager.getInstance()

            if (downloadManager.hasDownloadingTask()) {
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }
        }

        override fun onDownloadProgressUpdate(downloadTask: AbstractDownloadTask) {
            val downloadManager = BrowserDownloadManager.getInstance()

            if (downloadManager.hasDownloadingTask()) {
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }

        }

        override fun onDownloadPaused(downloadTask: AbstractDownloadTask) {
            val downloadManager = BrowserDownloadManager.getInstance()

            // Pausing one task keeps the text visible if other tasks are still downloading; the
            // display then shows their combined totals.
            if (downloadManager.hasDownloadingTask()) {
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }

        }

        override fun onDownloadComplete(downloadTask: AbstractDownloadTask?) {
            // downloadTask is nullable here. The LocalApi completion hook runs only when both the
            // task and its origPageUrl are non-null.
            downloadTask?.origPageUrl?.let {
                LocalApi.onDownloadComplete(context, it)
            }

            val downloadManager = BrowserDownloadManager.getInstance()

            // The display is refreshed even when the completed task is null.
            if (downloadManager.hasDownloadingTask()) {
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }

        }

        override fun onDownloadFailed(downloadTask: AbstractDownloadTask, taskIdToClear: Int, taskPathToClear: String?, e: Throwable?) {
            val downloadManager = BrowserDownloadManager.getInstance()

            // A failure is treated like any other change: only aggregate manager state decides
            // what is shown.
            if (downloadManager.hasDownloadingTask()) {
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }

        }

        override fun onDownloadDeleted(downloadTask: AbstractDownloadTask) {
            val downloadManager = BrowserDownloadManager.getInstance()

            if (downloadManager.hasDownloadingTask()) {
                val speed = FileSizeUtil.formatFileSizeForN(downloadManager.totalDownloadSpeed.toLong())
                speedText.text = String.format(context.getString(R.string.download_speed), speed)
                setProgress(downloadManager.totalDownloadPregress)
                speedText.visibility = View.VISIBLE
            } else {
                speedText.visibility = View.GONE
                setProgress(0)
                speedText.text = ""
            }

        }

        override fun onDownloadInvalid(downloadTask: AbstractDownloadTask) {

        }

        override fun onDownloadWaiting(downloadTask: AbstractDownloadTask) {
        }

    }

    init {
        // Passing this as root attaches the inflated views to this FrameLayout, so lookups on the
        // returned root find them.
        val rootView = View.inflate(context, R.layout.view_download_progress, this)
        speedText = rootView.findViewById(R.id.tvDownloadSpeed)
        progressView = rootView.findViewById(R.id.circleProgressView)
    }

    private fun setProgress(progress: Int) {
        progressView.progress = progress
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing refreshes the display here, so until the next task event the view shows its
        // previous values or the layout defaults.
        GDownload.registerDownloadTaskListener(downloadTaskListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Paired with the register call above, so a detached view receives no further task events.
        GDownload.unregisterDownloadTaskListener(downloadTaskListener)
    }
}
