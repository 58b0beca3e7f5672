/*
 * Gives a showAd request a timeout. It runs 6000 ms in 1000 ms steps; ticks only log the whole
 * seconds left, for example 5999 ms logs 5.
 */
package video.downloaderbrowser.app.ad

import android.app.Activity
import android.os.CountDownTimer
import me.vd.lib.browser.listener.AdCallback
import me.vd.lib.log.glog.GLog
import video.downloaderbrowser.app.R

// Reports a failure to the callback if no ad event answered it within six seconds
class AdShowCountDownTimer(
    private val manager: ADManager,
    private val callback: AdCallback,
    private val activity: Activity
) : CountDownTimer(
    6000L,
    1000L
) {

    override fun onTick(millisUntilFinished: Long) {
        GLog.e("ad show seconds remaining: " + millisUntilFinished / 1000L)
    }

    override fun onFinish() {
        GLog.e("ad show counting down FINISH.notifyAdVideo = ${manager.notifyAdVideo} ")
        // A listener already answered and cleared the flag, so nothing is reported.
        if (!manager.notifyAdVideo) {
            return
        }
        // Cleared before the failure so that a later close or click event returns without
        // answering again.
        manager.notifyAdVideo = false
        callback.onFailure(-1000, activity.getString(R.string.ad_no_resource_toast))
    }

}
