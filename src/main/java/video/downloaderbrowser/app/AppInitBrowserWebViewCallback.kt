/*
 * Handles the browser web view's events. Back returns to MainActivity, and download and speed
 * clicks go to the app's screens and analytics. Page, URL, bookmark and generic tracking events
 * are forwarded to VDDTUtil. onFilterDownloadUrl decides whether a download may go ahead.
 */
package video.downloaderbrowser.app

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import me.vd.lib.browser.api.WebViewCallback
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.browser.util.LocalStringUtils
import video.downloaderbrowser.app.businessmodule.webview.LocalWebViewHelper
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.home.search.download.DownloadActivity
import video.downloaderbrowser.app.thirdpart.firebase.FireBaseAnalyticsUtils

class AppInitBrowserWebViewCallback : WebViewCallback {
    override fun onWebViewBack(context: Context) {
        MainActivity.startActivity(context)
    }

    override fun onNewDownloadStart() {
        FireBaseAnalyticsUtils.logEvent("download_video", Bundle())
    }

    override fun onClickDownloadNoVideoFound(context: Context, url: String) {
        LocalWebViewHelper.handleNoVideoFound(context, url)
    }

    override fun onClickDownloadSpeed(context: Context) {
        // Passes true here, while the navigation callback opens the same screen with false.
        DownloadActivity.start(context, true)
    }

    override fun onDownloadComplete(context: Context, pageUrl: String) {
    }

    override fun onFilterDownloadUrl(context: Context, downloadUrl: String): Boolean {
        // Returning false refuses the download: YouTube URLs are refused after a suggestion dialog
        // is shown, and every other URL is allowed.
        if (CheckUtil.isYoutubeUrl(downloadUrl)) {
            LocalWebViewHelper.showSuggestWebsiteDialog(
                context as AppCompatActivity,
                LocalStringUtils.formatString(context.getString(R.string.youtube_videos_cannot_be_downloaded)),
                LocalStringUtils.formatString(context.getString(R.string.youtube_videos_cannot_be_downloaded_content))
            )
            return false
        }

        return true
    }

    override fun onDTPageView(pageName: String) {
        val instance = VDDTUtil.Companion.instance
        instance.onPageView(pageName)
    }

    override fun onDTLoadUrl(url: String) {
        val instance = VDDTUtil.Companion.instance
        instance.onLoadUrl(url)
    }

    override fun onDT(eventName: String?, map: Map<String, Any?>?) {
        // A null event name is sent as an empty string; the map is passed on as given.
        VDDTUtil.onDT(eventName ?: "", map)
    }

    override fun onDTAddBookMark(url: String) {
        val instance = VDDTUtil.Companion.instance
        instance.addBookMark(url)
    }

}
