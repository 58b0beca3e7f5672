/*
 * Checks page URLs against configured substring lists. When a page yields no downloadable video,
 * it records a tracking event and opens a feedback dialog. A successful feedback chains into a
 * website-suggestion dialog. Both dialogs are shown through the calling activity's support
 * fragment manager. A website picked in the second dialog either opens the WhatsApp file screen or
 * has its URL loaded by the browser library.
 */
package video.downloaderbrowser.app.businessmodule.webview

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.vdutils.utils.ToastUtil

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.model.home.HomeWebsiteModel
import video.downloaderbrowser.app.whatsapp.WhatsAppFileActivity
import video.downloaderbrowser.app.widget.dialog.FeedbackDialog
import video.downloaderbrowser.app.widget.dialog.SuggestWebsiteDialog

class LocalWebViewHelper {
    companion object {
        /**
         * Returns true as soon as the URL contains any entry of list_video_pages; an empty list
         * gives false. Matching is a case-sensitive substring test, not a host or path comparison.
         */
        fun isVideoPage(url: String): Boolean {
            val videoPage = VDApplication.appConfig.downloadConfig.list_video_pages.firstOrNull { url.contains(it) }
            return videoPage != null
        }

        /**
         * Uses the same substring test as isVideoPage, but against search_video_pages.
         */
        fun isSearchVideoPage(url: String): Boolean {
            val videoPage = VDApplication.appConfig.downloadConfig.search_video_pages.firstOrNull { url.contains(it) }
            return videoPage != null
        }

        fun handleNoVideoFound(context: Context, url: String) {
            val params = LinkedHashMap<String, String>().apply {
                this["website"] = url
            }
            // The event carries the page URL under the key website. It is sent before the activity
            // cast below, so it is recorded even if that cast throws.
            VDDTUtil.instance.onDT("click_video_download_undownload", params)

            // context 必须是 AppCompatActivity
            val activity = context as AppCompatActivity
            val feedbackDialog = FeedbackDialog(url, context)
            feedbackDialog.feedbackCallback = object : FeedbackDialog.OnFeedBackCallback {
                // Opens the suggestion dialog with localized thanks text, hosted by the same
                // activity.
                override fun onFeedbackSuccess() {
                    // 处理反馈成功的逻辑，可以使用 context
                    showSuggestWebsiteDialog(activity, context.getString(R.string.feedback_send_thanks), context.getString(R.string.feedback_send_thanks_content))
                }

                // runOnUiThread lets the toast be shown whichever thread calls this callback; the
                // toast uses the application context, not the activity.
                override fun onFeedbackError(message: String) {
                    // 处理反馈出错的逻辑，可以使用 context
                    activity.runOnUiThread {
                        ToastUtil.showMsg(VDApplication.get(), message)
                    }
                }
            }
            // 显示反馈对话框
            feedbackDialog.show(activity.supportFragmentManager, "feedbackDialog")
        }

        /**
         * Needs an AppCompatActivity because the dialog is shown through its
         * supportFragmentManager. Title and content are assigned before show.
         */
        fun showSuggestWebsiteDialog(context: AppCompatActivity, title: String, content: String) {
            // 创建 SuggestWebsiteDialog 的实例并设置标题和内容
            val dialog = SuggestWebsiteDialog()
            dialog.title = title
            dialog.content = content

            // 设置回调，处理网站选中事件
            dialog.callback = object : SuggestWebsiteDialog.OnWebsiteCallback {
                override fun onWebsiteSelected(model: HomeWebsiteModel) {
                    // Lowercasing first means a model named WhatsApp or WHATSAPP also takes the
                    // WhatsApp branch.
                    when (model.name.lowercase(Locale.getDefault())) {
                        "whatsapp" -> {
                            // 处理 WhatsApp 特殊情况，启动 WhatsAppFileActivity
                            WhatsAppFileActivity.start(context)
                        }
                        else -> {
                            // 处理其他情况，跳转到网页视图
                            val api = ServicesLoader.load(BrowserLibApi::class.java)
                            // If ServicesLoader returns null, no navigation happens and nothing is
                            // reported.
                            api?.gotoWebView(context, model.url)
                        }
                    }
                }
            }

            // 显示对话框，传入 Activity 的 FragmentManager
            dialog.show(context.supportFragmentManager, "suggestWebsiteDialog")
        }
    }
}
