/*
 * Handles the two buttons of the download guide dialog. Download passes the saved size, headers
 * and map back to the activity together with the activity's own guide dialog. Cancel only reports
 * a "video_download_cancel" event with page details through the shared web view callback.
 */
package me.vd.lib.browser.webview

import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.browser.widget.dialog.DownloadGuideDialog
import okhttp3.Headers

class DownloadGuideClickListener(
    private val activity: WebviewActivity,
    private val size: Long,
    private val headers: Headers,
    private val map: Map<String, String>
) : DownloadGuideDialog.OnClickListener {

    override fun onClickDownload() {
        // The activity's downloadGuideDialog must already be set when this button is pressed, or
        // the !! throws.
        activity.doDownload(size, headers, activity.downloadGuideDialog!!, map)

    }

    override fun onClickCancel() {

        //上报下载功能提示取消按钮被点击
        val params = LinkedHashMap<String, String>()
        params.put("content_form", "video")
        params.put("content_size", size.toString())
        var type: String? = CheckUtil.getVideoType(activity.pageUrl)
        // Requires getVideoType to return non-null for the page URL; the !! throws otherwise.
        params.put("video_type", type!!)
        val language = activity.resources.configuration.locale.language
        params.put("language", language)
        // A null page URL is reported as an empty item ID.
        params.put("item_ID", activity.pageUrl ?: "")
        // The ?. skips reporting entirely when no callback is registered.
        WebViewManager.getInstance().localWebViewCallback?.onDT(
            "video_download_cancel",
            params
        );
    }
}
