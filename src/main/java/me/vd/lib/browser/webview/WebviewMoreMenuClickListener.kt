/*
 * Routes clicks from the browser's more-menu popup to the matching activity or LocalApi action.
 * Each matched item then logs an analytics event named after it, with the current page URL or an
 * empty string. The popup is dismissed after every click, including clicks on views that match no
 * item.
 */
package me.vd.lib.browser.webview

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.vd.lib.browser.R
import me.vd.lib.browser.base.LocalApi
import me.vd.lib.browser.widget.popupWindow.WebviewMenuPW

class WebviewMoreMenuClickListener(val activity: WebviewActivity, val pw: WebviewMenuPW): View.OnClickListener{
    override fun onClick(v: View) {
        if (v.id == R.id.vgWebviewReload) {
            // A new refresh starts only when none is running, so a second tap does not call
            // onRefresh twice. The reload event is logged either way.
            if (!activity.findViewById<SwipeRefreshLayout>(R.id.sfl_web).isRefreshing) {
                activity.findViewById<SwipeRefreshLayout>(R.id.sfl_web).isRefreshing = true
                activity.webViewHelper!!.onRefresh()
            }
            LocalApi.onDTInBrowser("browser_settings_reload", activity.pageUrl ?: "")
        } else if (v.id == R.id.vgWebviewGoHome) {
            LocalApi.handleGoHome(activity)
            LocalApi.onDTInBrowser("browser_settings_homepage", activity.pageUrl ?: "")
        } else if (v.id == R.id.vgWebviewAddBM) {
            activity.saveBookMark()
            LocalApi.onDTInBrowser("browser_settings_add", activity.pageUrl ?: "")
        } else if (v.id == R.id.vgWebviewBookmarks) {
            activity.gotoBookMarks()
            LocalApi.onDTInBrowser("browser_settings_bookmarks", activity.pageUrl ?: "")
        } else if (v.id == R.id.vgWebviewHistory) {
            activity.gotoHistory()
            LocalApi.onDTInBrowser("browser_settings_history", activity.pageUrl ?: "")
        } else if (v.id == R.id.vgWebviewDownload) {
            LocalApi.handleGotoDownload(activity)
            LocalApi.onDTInBrowser("browser_settings_download", activity.pageUrl ?: "")
        }
        // Runs after every branch and also for unmatched ids.
        pw.dismiss()
    }
}
