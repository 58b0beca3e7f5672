/*
 * Pauses all download tasks and shows a dialog that cannot be cancelled, asking whether to keep
 * downloading on mobile data. The pause button pauses the tasks again and the continue button
 * restarts them all. Any dismissal of the dialog finishes the activity. While the activity is
 * resumed, a NetworkWifiBroadcast listening for connectivity changes closes it once Wi-Fi is back.
 */
package video.downloaderbrowser.app.broadcast

import android.app.Activity
import android.content.DialogInterface
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle

import me.vd.lib.download.component.BrowserDownloadManager

import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.widget.dialog.TipDialog

class NetworkChangeActivity : Activity() {
    private val wifiReceiver = NetworkWifiBroadcast()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the receiver finish this activity when Wi-Fi returns.
        wifiReceiver.activity = this
        BrowserDownloadManager.getInstance().pauseAllDownloadTask()
        // All TipDialog.Builder settings are assigned here, before createDialog reads them.
        TipDialog.Builder.titleText = ""
        TipDialog.Builder.messageText = getString(R.string.title_dialog_download_in_4g)
        TipDialog.Builder.cancelable = false
        TipDialog.Builder.cancelText = getString(R.string.title_dialog_download_in_4g_pause)
        TipDialog.Builder.cancelListener = DialogInterface.OnClickListener { dialog, which ->
            BrowserDownloadManager.getInstance().pauseAllDownloadTask()
        }
        TipDialog.Builder.confirmText = getString(R.string.title_dialog_download_in_4g_continue)
        TipDialog.Builder.confirmListener = DialogInterface.OnClickListener { dialog, which ->
            BrowserDownloadManager.getInstance().startAllDownloadTask()
        }

        val dialog = TipDialog.Builder.createDialog(this)
        // Finishing on dismiss means either button ends the activity after its action runs.
        dialog.setOnDismissListener { finish() }
        dialog.show()

    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered in onResume and unregistered in onPause, so every unregister
        // has a matching register. Unregistering a receiver that is not registered throws.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(wifiReceiver, filter);
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(wifiReceiver);
    }

}
