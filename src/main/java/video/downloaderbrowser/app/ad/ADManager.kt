/*
 * Runs one rewarded-video request at a time. showAd wraps the caller's callback so that any
 * failure also shows a toast. It then swaps in a fresh AdShowStrategyListener and timeout timer
 * before asking the watch-video strategy to play. The listener and the timer share notifyAdVideo:
 * whichever sees it true first clears it and answers, so later events are ignored.
 */
package video.downloaderbrowser.app.ad

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import android.widget.Toast
import com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import me.vd.lib.browser.listener.AdCallback
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.ad.listener.ADListener
import video.downloaderbrowser.app.ad.listener.VideoStategyListener

class ADManager {
    var applicationRef: WeakReference<Application>? = null

    val adListener = ADListener()

    // Stays true until the pending ad callback has been answered
    @Volatile
    var notifyAdVideo = true

    var adLoading = false

    var timer: CountDownTimer? = null

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ADManager() }

        var adTimeout = 4200
    }


    /**
     * The list is copy-on-write, so a listener can remove itself while ADListener is looping over
     * it; that loop keeps going over its own snapshot.
     */
    fun removeListener(listener: VideoStategyListener) {
        adListener.listeners.remove(listener)

    }

    /** Plays a rewarded video; the callback is answered once, on close or click, or on failure after a toast. */
    fun showAd(activity: Activity, callBack: AdCallback) {
        val manager = this
        val callback = object : AdCallback {
            override fun onSuccess(data: String) = callBack.onSuccess(data)

            override fun onFailure(code: Int, msg: String) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                callBack.onFailure(code, msg)
            }
        }
        // Cancels the previous request's timer so it cannot fail this request once notifyAdVideo
        // is set true again.
        manager.timer?.cancel()
        // Drops listeners left over from earlier calls, so this ad's events answer only the newest
        // callback.
        manager.adListener.listeners.removeAll { it is AdShowStrategyListener }
        val strategy = WatchVideoStrategy.getInstance()
        // With no service the request fails at once through the wrapper, so a toast is shown and
        // no timer or listener is set up.
        if (strategy.proxyManagerService == null) {
            callback.onFailure(-1000, activity.getString(R.string.ad_no_resource_toast))
            return
        }
        // Must be set before the listener and timer exist, because both check it before answering.
        manager.notifyAdVideo = true
        manager.adListener.listeners.add(AdShowStrategyListener(manager, callback, activity))
        manager.timer = AdShowCountDownTimer(manager, callback, activity).also { it.start() }
        strategy.activityRef = WeakReference(activity)
        strategy.playAds()
    }
}
