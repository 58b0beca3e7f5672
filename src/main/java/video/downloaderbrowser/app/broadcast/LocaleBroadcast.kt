package video.downloaderbrowser.app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import video.downloaderbrowser.app.VDApplication

/**
 * Language change listener, restarts the app when the language changes
 */
class LocaleBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        VDApplication.getInstance().restartApp()
    }
}
