/*
 * Handles the two buttons of the premium download guide dialog. Cancel sends an analytics event
 * with the video's duration, type, locale language and page URL. Download either takes the premium
 * route, gated by the activity's premium check, or the ad route, where an ad runs first and the
 * download goes ahead whether the ad succeeds or fails. Every download call passes the
 * constructor's duration, headers and params plus the activity's current premiumGuideDialog, so
 * that dialog must be non-null whenever Download is clicked.
 */
package me.vd.lib.browser.webview

import android.os.Handler
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.listener.AdCallback
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.browser.widget.dialog.DownloadPremiumGuideDialog
import me.vd.lib.log.glog.GLog
import okhttp3.Headers

class DownloadPremiumClickListener(val activity: WebviewActivity, val duration: Long, val headers: Headers, val downloadParams: Map<String, String>): DownloadPremiumGuideDialog.OnClickListener {
    override fun onClickCancel() {
        val data = mutableMapOf<String, String>()
        data["content_form"] = "video"
        // content_size carries the duration value, not a byte count.
        data["content_size"] = duration.toString()
        val videoType = CheckUtil.getVideoType(activity.pageUrl)
        data["video_type"] = videoType
        data["language"] = activity.resources.configuration.locale.language
        // A null page URL is reported as an empty string.
        data["item_ID"] = activity.pageUrl ?: ""
        WebViewManager.getInstance().localWebViewCallback?.onDT("video_download_cancel", data)
    }

    override fun onClickDownload() {
        // The !! throws if the activity's dialog was cleared before this click arrives.
        if (activity.premiumGuideDialog!!.isSelectPremuim()) { // 开通/已开通
            // When checkPremium returns false, nothing more happens in this branch.
            if (activity.checkPremium()) {
                activity.doDownload(duration, headers, activity.premiumGuideDialog!!, downloadParams)
            }
        } else { // 观看广告
            if (WebViewManager.getInstance().premiumUtil?.isShowAd() ?: true) {
                GLog.d("show ad...... then download.")
                WebViewManager.getInstance().premiumUtil?.showAd(activity, object : AdCallback {
                    override fun onSuccess(data: String) {
                        GLog.d("showAd onSuccess data = " + data)
                        // The ad callback can arrive on any thread, so the download is moved back
                        // to the UI thread. Handler() there binds to the main looper, and the
                        // download then runs 1000 ms later.
                        activity.runOnUiThread{
                            Handler().postDelayed({
                                activity.doDownload(duration, headers, activity.premiumGuideDialog!!, downloadParams)
                            }, 1000)
                        }
                    }

                    override fun onFailure(errorCode: Int, msg: String) {
                        GLog.e("showAd onFailure errorCode = " + errorCode + ", msg = " + msg)
                        // A failed ad still leads straight to the download, with no delay.
                        activity.runOnUiThread{
                            activity.doDownload(duration, headers, activity.premiumGuideDialog!!, downloadParams)
                        }
                    }
                })
            } else {
                // When premiumUtil reports that no ad is needed, the download starts at once on
                // the calling thread.
                GLog.d("need not show ad...... just download.")
                activity.doDownload(duration, headers, activity.premiumGuideDialog!!, downloadParams)
            }
        }
    }

}
