/*
 * Callback for the URL info request that, on success, chooses which download dialog to show rather
 * than downloading at once. It builds Cookie and Referer values from the stored cookie and the
 * page URL. It asks the shared premium util whether the download site URL is adult, then opens the
 * premium or the normal dialog with the response headers. On failure it reports a parse failure
 * and shows a toast. Both paths dismiss the loading dialog on the UI thread and are skipped once
 * the activity is finishing or destroyed.
 */
package me.vd.lib.browser.webview

import me.vd.lib.browser.R
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.widget.dialog.LoadingDialogFragment
import me.vd.lib.download.utils.VideoDownloadUrlInfoExtractor
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil
import okhttp3.Call
import okhttp3.Headers
import java.io.IOException

class DownloadUrlInfoCallback(
    private val activity: WebviewActivity,
    private val cookie: String?,
    private val fragment: LoadingDialogFragment
) : VideoDownloadUrlInfoExtractor.ResponseCallback {
    override fun onResponse(call: Call, headers: Headers) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread(Runnable {
                // A null cookie or page URL becomes an empty value, so the map always holds both
                // keys.
                val map: Map<String, String> = mapOf(
                    "Cookie" to (cookie ?: ""),
                    "Referer" to (activity.pageUrl ?: "")
                )
                GLog.d("pageUrl +" + activity.pageUrl + " , downloadWebsiteUrl = " + activity.downloadWebsiteUrl);
                // With no premium util registered, or a null answer, this falls back to the normal
                // dialog; a null site URL is checked as an empty string.
                val isPremium = WebViewManager.getInstance().premiumUtil
                    ?.isAdultUrl(activity.downloadWebsiteUrl ?: "") ?: false;
                if (isPremium) {
                    activity.showDownloadPremiumDialog(headers, map)
                } else {
                    activity.showDownloadDialog(headers, map)
                }
                fragment.dismiss()
            })
        }
    }

    override fun onFailure(call: Call, ex: IOException) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            GLog.e("get error", ex)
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
