/*
 * Carries one showAd request's events to its callback. A close or a click counts as success, and
 * all-failed counts as failure. Each of these answers only while notifyAdVideo is true, then
 * clears it, cancels the shared timer and unregisters this listener. Complete, load error and
 * showing events only cancel the timer. After one of them the callback waits for a close, click or
 * all-failed event with no timeout left. Play error, cached and start-loading events are only
 * logged.
 */
package video.downloaderbrowser.app.ad

import android.app.Activity
import me.vd.lib.browser.listener.AdCallback
import me.vd.lib.log.glog.GLog
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.ad.listener.VideoStategyListener

// Answers the callback once on the first final ad event and stops the timeout timer
class AdShowStrategyListener(
    private val manager: ADManager,
    private val callback: AdCallback,
    private val activity: Activity
) : VideoStategyListener {

    override fun onAdComplete(ad: Any?) {
        GLog.e(
            """
                task ad video onAdComplete ,ad = $ad
            """.trimIndent()
        )
        // Completion does not answer the callback; the answer comes later, when the ad is closed.
        manager.timer?.cancel()
    }

    override fun onAdAllFailed() {
        GLog.e("task ad video  onAdAllFailed")
        if (!manager.notifyAdVideo) {
            return
        }
        // The flag is cleared before the callback runs, so any event that arrives during the
        // callback sees false and returns.
        manager.notifyAdVideo = false
        callback.onFailure(-1000, activity.getString(R.string.ad_no_resource_toast))
        manager.timer?.cancel()
        manager.removeListener(this)
    }

    override fun onAdPlayError(ad: Any?) {
        GLog.e(
            """
                task ad onAdPlayError = $ad
            """.trimIndent()
        )
    }

    override fun onAdLoadError(ad: Any?) {
        GLog.e(
            """
                task onAdLoadError videad = $ad
            """.trimIndent()
        )
        // With the timer stopped, a request that hits a load error can fail only through
        // onAdAllFailed.
        manager.timer?.cancel()
    }

    override fun onAdClick(ad: Any?) {
        GLog.e(
            """
                task ad videad = $ad
            """.trimIndent()
        )
        if (!manager.notifyAdVideo) {
            return
        }
        manager.notifyAdVideo = false
        // Success is reported with empty data.
        callback.onSuccess("")
        manager.timer?.cancel()
        manager.removeListener(this)
    }

    override fun onAdShowing(ad: Any?) {
        GLog.e(
            """
                task ad onAdShowing = $ad
            """.trimIndent()

        )
        // The ad is on screen, so the timeout must not fail a request whose ad is already playing.
        manager.timer?.cancel()
    }

    override fun onAdClosed(ad: Any?) {
        GLog.e(
            """
                task ad onAdClosed notifyAdVideo ${manager.notifyAdVideo}, ad= $ad
            """.trimIndent()
        )
        if (!manager.notifyAdVideo) {
            return
        }
        manager.notifyAdVideo = false
        // Same order as the click path: flag, callback, timer, then unregister.
        callback.onSuccess("")
        manager.timer?.cancel()
        manager.removeListener(this)
    }

    override fun onAdCached(ad: Any?) {
        GLog.e(
            """
                task ad onAdCached videad = $ad
            """.trimIndent()
        )
    }

    override fun onAdStartLoading(ad: Any?) {
        GLog.e(
            """
                task ad onAdStartLoading videad = $ad
            """.trimIndent()
        )
    }

}
