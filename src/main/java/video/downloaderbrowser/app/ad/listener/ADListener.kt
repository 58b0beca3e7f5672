package video.downloaderbrowser.app.ad.listener

import android.util.Log
import com.elrania.adcore.ad.scheme.watchvideo.InterstitialStrategyManager
import com.elrania.adcore.ad.scheme.watchvideo.VideoInterstitialConfig
import com.elrania.adcore.ad.scheme.watchvideo.VideoInterstitialStategyListener
import com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils
import java.util.concurrent.CopyOnWriteArrayList
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService
import me.elrania.baseadlibrary.ad.data.EnumAdStatus
import me.elrania.baseadlibrary.ad.data.EnumAdType
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration
import me.vd.lib.log.api.DataTrackerEvent
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader

/**
 * Passes each ad event to every registered listener; showing, click, complete and close also go to
 * the data tracker.
 */
open class ADListener : VideoInterstitialStategyListener {

    /**
     * Copy-on-write so a listener can remove itself while an event is being delivered; each loop
     * iterates a snapshot.
     */
    var listeners = CopyOnWriteArrayList<VideoStategyListener>()

    override fun a(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdShowing()")
        for (listener in listeners) {
            listener.onAdShowing(pAdInstanceConfiguration)
        }
        // If no tracker service loads, the event is delivered to listeners but not tracked.
        ServicesLoader.load(IDataTracker::class.java)?.run {
            // With a null configuration the name is null and the last argument is the text "null",
            // because toString on a null receiver returns that.
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_SHOWING,
                pAdInstanceConfiguration?.b?.name,
                pAdInstanceConfiguration?.a.toString()
            )
        }

        val strategy = WatchVideoStrategy.getInstance()
        if (!strategy.d()) {
            WatchVideoStrategy.getInstance().c()
        }

        // 刷插屏广告
        val interstitialStrategyManager = InterstitialStrategyManager.getInstance()
        // Stays false unless a ready interstitial with a listed, non-negative id is found; this
        // decides the call at the end.
        var hasCacheAd = false
        if (interstitialStrategyManager.b != null) {
            interstitialStrategyManager.b(28)
            val interstitialAdList = VideoInterstitialConfig.a().c(interstitialStrategyManager.a)
            interstitialStrategyManager.b.let { manager ->
                for (item in CheckUtils.getSnapshot(manager.b.c.d)) {
                    val service = item as AdInstanceService
                    // Only a ready interstitial for which all four manager checks are false counts
                    // as a cached candidate.
                    if (service.l().b == EnumAdType.AD_TYPE_INTERSTITIAL
                            && service.g() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && !manager.a(service)
                            && !manager.c(service) && !manager.b(service) && !manager.d(service)
                    ) {
                        Log.d("ProxyManagerService", " nterstitialAdList $interstitialAdList")
                        Log.d("ProxyManagerService", "has cache " + service.l().a)
                        // The first candidate whose id is in the configured list ends the search,
                        // even when its id is negative.
                        if (interstitialAdList.contains(service.l().a)) {
                            Log.d("ProxyManagerService", "cache return")
                            // A negative id leaves hasCacheAd false, so the call below still runs.
                            hasCacheAd = service.l().a >= 0
                            break
                        }
                    }
                }
            }
        }

        // Also reached when the manager's b is null, since the search is skipped and hasCacheAd
        // stays false.
        if (!hasCacheAd) {
            InterstitialStrategyManager.getInstance().a(0)
        }
    }

    override fun a() {
        GLog.i("ADListener onAdAllFailed()")
        for (listener in listeners) {
            listener.onAdAllFailed()
        }
    }

    override fun c(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdCached()")
        for (listener in listeners) {
            listener.onAdCached(pAdInstanceConfiguration)
        }
    }

    override fun h(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdClick()")
        for (listener in listeners) {
            listener.onAdClick(pAdInstanceConfiguration)
        }
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_CLICK, pAdInstanceConfiguration?.b?.name,
                pAdInstanceConfiguration?.a.toString()
            )
        }
    }

    override fun d(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdStartLoading()")
        for (listener in listeners) {
            listener.onAdStartLoading(pAdInstanceConfiguration)
        }
    }

    override fun f(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdPlayError()")
        for (listener in listeners) {
            listener.onAdPlayError(pAdInstanceConfiguration)
        }
    }

    override fun e(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdComplete()")
        for (listener in listeners) {
            listener.onAdComplete(pAdInstanceConfiguration)
        }
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_COMPLETE, pAdInstanceConfiguration?.b?.name,
                pAdInstanceConfiguration?.a.toString()
            )
        }
    }

    override fun g(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdLoadError()")
        for (listener in listeners) {
            listener.onAdLoadError(pAdInstanceConfiguration)
        }

    }

    override fun b(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdClosed()")
        for (listener in listeners) {
            listener.onAdClosed(pAdInstanceConfiguration)
        }
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_CLOSE, pAdInstanceConfiguration?.b?.name,
                pAdInstanceConfiguration?.a.toString()
            )
        }
    }

}
