/*
 * Download listener whose start callback does nothing; it carries only a showDownloadGuideDialog
 * flag, initially false.
 */
package me.vd.lib.browser.webview

import me.vd.lib.browser.download.DownloadManager

class WebviewDownloadListener : DownloadManager.DownloadListener {
    var showDownloadGuideDialog = false

    override fun onStartDownload() {

    }
}
