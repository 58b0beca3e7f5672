/*
 * Re-runs the current user's registration through CurrentUserHelper each time this receiver gets a
 * broadcast, whatever its action or extras.
 */
package video.downloaderbrowser.app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import video.downloaderbrowser.app.user.CurrentUserHelper

class NetwordBroadcast : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        CurrentUserHelper.instance.register()
    }
}
