/*
 * Sends the browser library's home request to MainActivity and its download request to
 * DownloadActivity started with false, whereas the web view callback's speed click passes true.
 */
package video.downloaderbrowser.app

import android.content.Context
import me.vd.lib.browser.api.NavigationCallback
import video.downloaderbrowser.app.home.search.download.DownloadActivity

class AppInitBrowserNavigationCallback : NavigationCallback {

    override fun onGoHome(context: Context) {
        MainActivity.startActivity(context)
    }

    override fun onGoDownload(context: Context) {
        DownloadActivity.start(context, false)
    }

}
