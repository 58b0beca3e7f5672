package me.vd.lib.browser.videoparse.watermark

import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.browser.R
import me.vd.lib.browser.api.parse.TikTokVideoParseUtil
import me.vd.lib.browser.base.dismissLoadingDialogFragment
import me.vd.lib.browser.base.showLoadingDialogFragment
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.videoparse.urlparsor.Callback
import me.vd.lib.browser.widget.dialog.WatermarkVideoDialog
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.ToastUtil

class TikTokWatermarkParseHelper(
    context: AppCompatActivity,
    isInputByUser: Boolean,
) : TikTokVideoParseUtil(
    context,
    isInputByUser
) {

    private var shareLink: String? = null
    private var normalVideoDownloadUrl: String? = null
    private var watermarkLessVideoDownloadUrl: String? = null

    private var lastParsedUrl: String? = null
    private var downloadClickListener: WatermarkVideoDialog.OnDownloadClickListener? = null
    private var watermarkVideoDialog: WatermarkVideoDialog? = null
    val tikTokWaterMarkHandler = TikTokWaterMarkHandler()

    /**
     * Offers watermark-free and normal URLs in a dialog. A share link is first resolved to the
     * watermarked URL; a plain download URL is used directly. A null url is ignored.
     */
    fun parseTikTokVideoUrl(url: String?, isShareLink: Boolean, onDownloadClickListener: WatermarkVideoDialog.OnDownloadClickListener?) {
        if (url == null) return

        lastParsedUrl = ""

        GLog.d("url = $url, isShareLink = $isShareLink")

        // Each kind of link is kept in its own field and stays set across calls.
        if (!isShareLink) {
            normalVideoDownloadUrl = url
        } else {
            shareLink = url
        }

        if (TextUtils.equals(lastParsedUrl, if (isShareLink) shareLink else normalVideoDownloadUrl)) {
            showVideoChoiceDialog(url)
        } else {
            downloadClickListener = onDownloadClickListener
            GLog.d("show loadingDialog")
            getContext().showLoadingDialogFragment(getContext().getString(R.string.watermark_loading_parse), false)
            val startTime = System.currentTimeMillis()

            //获得有水印链接
            val watermarkUrlCallback: Callback<String> = object : Callback<String> {
                override fun onSuccess(videoUrl: String?) {
                    normalVideoDownloadUrl = videoUrl

                    // The share link is preferred as lookup source. Both requests key on its last
                    // path segment, so for a share link this second lookup is answered from the
                    // cache filled by the first.
                    tikTokWaterMarkHandler.getNoWatermarkUrlFromVideoDownloadUrl((if (isShareLink) shareLink else videoUrl) ?: url, object : Callback<String> {
                        override fun onSuccess(watermarklessVideoUrl: String?) {
                            // Callbacks can arrive after the activity has finished; nothing is
                            // shown then.
                            if (getContext() == null || getContext().isFinishing || getContext().isDestroyed) {
                                return
                            }

                            Log.d("parseWatermarkLess", "onSuccess watermarklessVideoUrl=${watermarklessVideoUrl}")
                            watermarkLessVideoDownloadUrl = watermarklessVideoUrl
                            onParseSuccess(startTime, watermarklessVideoUrl ?: url)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            if (getContext() == null || getContext().isFinishing || getContext().isDestroyed) {
                                return
                            }

                            Log.e("parseWatermarkLess", "onError errcode = $errorCode, errorMsg = $errorMsg")
                            watermarkLessVideoDownloadUrl = null
                            // This failure still shows the dialog, offering only the normal URL.
                            onParseSuccess(startTime, url)
                        }

                    })
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    Log.e("parseWatermarkLessCallbackddd", "22onError errcode = $errorCode, errorMsg = $errorMsg")
                    // Without the watermarked URL there is nothing to offer, so the whole parse is
                    // reported as failed.
                    normalVideoDownloadUrl = null
                    onParseError(startTime, url)
                }
            }

            if (isShareLink) {
                tikTokWaterMarkHandler.getWatermarkVideoDownloadUrl(shareLink!!, watermarkUrlCallback)
            } else {
                // Called synchronously, skipping the first request.
                watermarkUrlCallback.onSuccess(normalVideoDownloadUrl!!)
            }
        }
    }

    override fun parseTikTokVideoUrl(url: String?, isShareLink: Boolean) {
        parseTikTokVideoUrl(url, isShareLink, null)
    }

    /**
     * Reports through the web view callback; nothing is sent when none is registered.
     */
    fun eventParseFail(url: String?) {
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["page_url"] = url
        params["item_ID"] = "tiktok.com"
        params["video_type"] = "normal"
        val localWebViewCallback = WebViewManager.getInstance().localWebViewCallback
        localWebViewCallback?.onDT("analysis_fail", params)

    }

    private fun showVideoChoiceDialog(url: String) {
        lastParsedUrl = url

        // The dialog is reused; its listener is attached only when it is first created, so
        // listeners passed later are not applied.
        watermarkVideoDialog = (watermarkVideoDialog ?: WatermarkVideoDialog().also {
            it.onDownloadClickListener = downloadClickListener
            watermarkVideoDialog = it
        }).apply {
            updateDownloadUrls(watermarkLessVideoDownloadUrl, normalVideoDownloadUrl)
            show(this@TikTokWatermarkParseHelper.getContext().supportFragmentManager, "video_chose")
        }
    }

    private fun onParseSuccess(startTime: Long, url: String) {
        getContext().runOnUiThread {
            GLog.d("dismiss loadingDialog")
            getContext().dismissLoadingDialogFragment()
            showVideoChoiceDialog(url)
        }
    }

    private fun onParseError(startTime: Long, url: String?) {
        GLog.d("dismiss loadingDialog")
        getContext().dismissLoadingDialogFragment()
        showParseError(url)
    }

    private fun showParseError(url: String?) {
        // Handler callbacks can run on an OkHttp thread, so the event and toast are posted to the
        // UI thread.
        getContext().runOnUiThread {
            eventParseFail(url)
            ToastUtil.showMsg(getContext(), getContext().getString(if (isInputByUser()) R.string.watermark_parse_error else R.string.web_browser_parse_error))
        }
    }
}
