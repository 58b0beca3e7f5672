/*
 * Shows a detected TikTok video url and lets the user either send it on for download or close the
 * dialog. The url is displayed in tv_content. The download button opens WatermarkHandleActivity
 * through mContext, while inflation uses the fragment's context. Both buttons log an event
 * carrying the url, the click time in milliseconds and the device's total memory, then dismiss the
 * dialog.
 */
package video.downloaderbrowser.app.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.FileSizeUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.watermark.WatermarkHandleActivity

/**
 * Both constructor arguments have no defaults; mContext is used only to start the activity.
 */
class FindTikTokVideoUrlDialog(
    val videoUrl: String,
    private val mContext: Context
) : BaseFragmentDialog() {

    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_find_tiktok_video_url, null)
        view.findViewById<TextView>(R.id.tv_download).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(clickListener)
        view.findViewById<TextView>(R.id.tv_content).apply {
            text = videoUrl
        }
        return view
    }

    /**
     * The listener is set when the dialog is constructed, before createContentView runs, so it is
     * already non-null when attached to the views.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.tv_download -> {
                // The activity is started before the event is tracked, and dismiss comes last.
                WatermarkHandleActivity.launchForTiktokUrl(mContext, videoUrl)
                // The map is built fresh on each click, so "time" records the moment of the click.
                val eventValue = mutableMapOf<String, String>().let { map ->
                    map["item_ID"] = videoUrl
                    map["time"] = System.currentTimeMillis().toString()
                    val totalMemory = DeviceUtil.getTotalMemory()
                    map["memory"] = FileSizeUtil.formatFileSizeForM(totalMemory)
                    map
                }
                VDDTUtil.instance.onDT("find_tiktok_download", eventValue)
                dismiss()
            }

            R.id.iv_close -> {
                // Carries the same three fields as the download event; only the event name
                // differs.
                val eventValue = mutableMapOf<String, String>().let { map ->
                    map["item_ID"] = videoUrl
                    map["time"] = System.currentTimeMillis().toString()
                    val totalMemory = DeviceUtil.getTotalMemory()
                    map["memory"] = FileSizeUtil.formatFileSizeForM(totalMemory)
                    map
                }
                VDDTUtil.instance.onDT("find_tiktok_cancel", eventValue)
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
