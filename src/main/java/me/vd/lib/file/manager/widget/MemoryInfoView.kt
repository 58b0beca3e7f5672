/*
 * Shows device memory as used-of-total text, plus a warning when available memory is low, inflated
 * from one fixed layout. DeviceUtil is read fresh each time updateMemoryInfo runs. That happens on
 * every attach to a window and whenever a caller invokes it directly.
 */
package me.vd.lib.file.manager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import me.vd.lib.file.manager.R
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.FileSizeUtil

class MemoryInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var tvStorageMemoryInfo: TextView
    private var autoRefresh = true

    init {
        val view = View.inflate(context, R.layout.lib_file_manager_view_memory_info, this)
        tvStorageMemoryInfo = view.findViewById(R.id.tvStorageMemoryInfo)

        // An empty listener makes the view clickable, so taps are consumed here instead of
        // reaching views behind it.
        view.setOnClickListener { }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateMemoryInfo()
    }

    fun updateMemoryInfo() {
        val totalMemory = DeviceUtil.getTotalMemory()
        val usedMemory = DeviceUtil.getUsedMemory()

        // The warning is based on available memory, not on the used and total figures shown in the
        // text.
        if (FileSizeUtil.isLowMemory(DeviceUtil.getAvailableMemory())) {
            findViewById<TextView>(R.id.tvNotEnoughMemoryTip).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNotEnoughMemoryTip).visibility = View.GONE
        }

        val string = context.getString(R.string.formart_memory_info)
        // The format string receives used memory first and total second, each passed through
        // FileSizeUtil.formatFileSizeForM.
        val memoryInfoText = String.format(string, FileSizeUtil.formatFileSizeForM(usedMemory), FileSizeUtil.formatFileSizeForM(totalMemory))
        tvStorageMemoryInfo.text = memoryInfoText
    }
}
