/*
 * Callback for the URL info request that starts the actual download of the format the user picked
 * once headers arrive. On failure it reports a parse failure and shows a toast instead. Both paths
 * do their UI work on the main thread through runOnUiThread and end by dismissing the loading
 * dialog passed in. Both do nothing if the activity is finishing or destroyed by the time the
 * response comes back.
 */
package me.vd.lib.browser.webview

import me.vd.lib.browser.R
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.browser.widget.dialog.LoadingDialogFragment
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.log.glog.GLog
import me.vd.lib.ui.widget.dialog.BaseFragmentDialog
import me.vd.lib.vdutils.utils.ToastUtil
import okhttp3.Call
import okhttp3.Headers
import java.io.IOException

class DownloadUrlInfoAndDownloadCallback(
    private val activity: WebviewActivity,
    private val fragment: LoadingDialogFragment
) : VideoDownloadUrlInfoExtractor.ResponseCallback {
    override fun onResponse(call: Call, headers: Headers) {
        // Checked on the calling thread, since the activity may have closed while the request was
        // in flight.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread(Runnable {
                DownloadFileAnimActivity.playAnim(
                    activity,
                    activity.formatDialog as BaseFragmentDialog?
                )
                // The listener is set on the shared manager before the task starts, so the
                // activity receives this download's events.
                DownloadManager.instance.listener = (activity.downloadListener)
                // selectedFormat, its url, mediaName and downloadWebsiteUrl must all be set on the
                // activity first; a null among them throws inside the Runnable.
                DownloadManager.instance.startDownloadTask(
                    activity,
                    activity.selectedFormat!!.url!!,
                    activity.mediaName!!,
                    activity.downloadWebsiteUrl!!,
                    headers,
                    activity.referer,
                    activity.selectedFormat!!.cover
                )
                fragment.dismiss()
            })
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // Logged on the calling thread before switching to the UI thread.
            GLog.e("get error", e)
            //上报解析失败
            activity.runOnUiThread(Runnable {
                activity.eventParseFail()
                ToastUtil.showMsg(
                    activity,
                    activity.getString(R.string.tip_download_failed)
                )
                fragment.dismiss()
            })
        }
    }
}
