/*
 * Finishes the activity it was given when a broadcast arrives while the device is on Wi-Fi. If no
 * activity is set, it does nothing.
 */
package video.downloaderbrowser.app.broadcast

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import me.dt.util.common.net.NetworkUtils

class NetworkWifiBroadcast : BroadcastReceiver() {

    var activity: Activity? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        if (NetworkUtils.isWifi(context)) {
            activity?.finish()
        }
    }
}
