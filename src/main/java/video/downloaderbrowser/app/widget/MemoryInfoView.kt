/*
 * Shows used and total memory as text, plus a low-memory tip, refreshed each time the view is
 * attached to a window. A click on the view also flips a write limit on the download service
 * through FileDownloadServiceProxy, with unlimitedWrite tracking which state was last applied.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import me.vd.lib.download.utils.filedownloader.FileDownloadServiceProxy
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.FileSizeUtil
import me.vd.lib.vdutils.utils.ToastUtil

import video.downloaderbrowser.app.R

class MemoryInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tvMemoryInfo: TextView
    private var unlimitedWrite = true

    init {
        val view: View = View.inflate(context, R.layout.view_memory_info, this)
        tvMemoryInfo = view.findViewById(R.id.tvStorageMemoryInfo)

        // Toggles the download write throttle on each click
        view.setOnClickListener {
            // The toast shows the state before the toggle; the first click, with unlimitedWrite
            // true, applies a limit of 500 * 1024 = 512000 and the next click clears it.
            ToastUtil.showMsg(context, "control $unlimitedWrite")
            if (unlimitedWrite) {
                unlimitedWrite = false
                FileDownloadServiceProxy.getImpl().setWriteContriol(500 * 1024.toLong())
            } else {
                unlimitedWrite = true
                FileDownloadServiceProxy.getImpl().clearWriteConrol()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val totalMemory = DeviceUtil.getTotalMemory()
        val usedMemory = DeviceUtil.getUsedMemory()
        // The tip depends on available memory, while the text below uses used and total memory, so
        // these come from separate DeviceUtil calls.
        if (FileSizeUtil.isLowMemory(DeviceUtil.getAvailableMemory())) {
            findViewById<TextView>(R.id.tvNotEnoughMemoryTip).visibility = VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNotEnoughMemoryTip).visibility = GONE
        }
        val format = context.getString(R.string.formart_memory_info)
        val content = String.format(
            format,
            FileSizeUtil.formatFileSizeForM(usedMemory),
            FileSizeUtil.formatFileSizeForM(totalMemory)
        )
        tvMemoryInfo.text = content

    }
}
