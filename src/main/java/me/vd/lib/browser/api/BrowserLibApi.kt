/*
 * Entry points a host app uses: creating a TikTok parse helper, registering setting, navigation
 * and web-view callbacks, and opening the search, bookmark, history and web-view screens.
 */
package me.vd.lib.browser.api

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.browser.api.parse.TikTokVideoParseUtil

interface BrowserLibApi {

    fun createTikTokVideoParseUtil(activity: AppCompatActivity, isInputByUser: Boolean): TikTokVideoParseUtil

    fun setSettingCallback(settingCallback: SettingCallback)

    fun setNavigationCallback(navigationCallback: NavigationCallback)

    fun setWebViewCallback(webViewCallback: WebViewCallback)

    fun gotoSearch(context: Context)

    fun gotoBookMark(context: Context)

    fun gotoHistory(context: Context)

    /**
     * Defaults live on the interface; implementations cannot redeclare them, so callers going
     * through this type get false.
     */
    fun gotoWebView(context: Context, url: String, needCheckSameWebSite: Boolean = false)
}
