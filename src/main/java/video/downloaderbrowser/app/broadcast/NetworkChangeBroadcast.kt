/*
 * Opens NetworkChangeActivity when the device moves onto a mobile network while a download is
 * running or waiting. Each broadcast stores its context and feeds the mobile-network check into an
 * observed property. The property's observer acts only on a change from false to true, so repeated
 * mobile broadcasts open the activity once per switch.
 */
package video.downloaderbrowser.app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import kotlin.properties.Delegates

import me.dt.util.common.net.NetworkUtils
import me.vd.lib.download.model.task.AbstractDownloadTask

import video.downloaderbrowser.app.file.FileDownloadInitManager

class NetworkChangeBroadcast : BroadcastReceiver() {

    var context: Context? = null

    var networkConnected = false

    private var isOnMobileNetwork: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        val ctx = context
        // Example: false to true launches the activity, while true to true or true to false does
        // nothing. Nothing launches before a context has arrived.
        if (ctx != null && (!oldValue && newValue)) {
            // just switched to the mobile network while downloads are running
            if (hasActiveDownloads()) {
                val intent = Intent(ctx, NetworkChangeActivity::class.java)
                // Starting an activity from a receiver's context needs the new-task flag.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        val isMobile = NetworkUtils.isMobileNetwork(context)
        this.context = context
        isOnMobileNetwork = isMobile

    }

    companion object {
        @JvmStatic
        fun hasActiveDownloads() = FileDownloadInitManager.getCurrentDownloadTaskList()
            .any {
                it.downloadTaskStatus == AbstractDownloadTask.STATUS_DOWNLOADING ||
                        it.downloadTaskStatus == AbstractDownloadTask.STATUS_WAITING
            }
    }
}
