/*
 * Implements BrowserLibApi by storing host callbacks on the shared WebViewManager singleton and by
 * starting the library's activities. The setters only assign fields on that singleton, so each
 * call replaces the previous callback of the same kind for every later reader of the manager. The
 * goto methods are thin forwards to each activity's start helper.
 */
package me.vd.lib.browser

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.browser.api.BrowserLibApi
import me.vd.lib.browser.api.NavigationCallback
import me.vd.lib.browser.api.SettingCallback
import me.vd.lib.browser.api.WebViewCallback
import me.vd.lib.browser.api.parse.TikTokVideoParseUtil
import me.vd.lib.browser.base.WebViewManager
import me.vd.lib.browser.bookmark.BookMarkActivity
import me.vd.lib.browser.history.HistoryActivity
import me.vd.lib.browser.search.SearchActivity
import me.vd.lib.browser.videoparse.watermark.TikTokWatermarkParseHelper
import me.vd.lib.browser.webview.WebviewActivity
import me.vd.lib.log.glog.GLog

class BrowserLib : BrowserLibApi {

    override fun createTikTokVideoParseUtil(activity: AppCompatActivity, isInputByUser: Boolean): TikTokVideoParseUtil {
        // Each call returns a new helper bound to the given activity; nothing is cached here.
        return TikTokWatermarkParseHelper(activity, isInputByUser = isInputByUser)
    }

    override fun setSettingCallback(settingCallback: SettingCallback) {
        GLog.d("WebviewManager = " + WebViewManager.getInstance())
        WebViewManager.getInstance().localSettingCallback = settingCallback
    }

    override fun setNavigationCallback(navigationCallback: NavigationCallback) {
        WebViewManager.getInstance().localNavigationCallback = navigationCallback
    }

    override fun setWebViewCallback(webViewCallback: WebViewCallback) {
        WebViewManager.getInstance().localWebViewCallback = webViewCallback
    }

    override fun gotoSearch(context: Context) = SearchActivity.startActivity(context)

    override fun gotoBookMark(context: Context) = BookMarkActivity.startActivity(context)

    override fun gotoHistory(context: Context) = HistoryActivity.startActivity(context)

    /**
     * The interface's default makes needCheckSameWebSite false when callers omit it.
     */
    override fun gotoWebView(context: Context, url: String, needCheckSameWebSite: Boolean) =
        WebviewActivity.startActivity(context, url, needCheckSameWebSite)
}
