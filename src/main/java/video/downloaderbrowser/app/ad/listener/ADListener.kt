/*
 * Adapts the ad library's watch-video callbacks to the app's VideoStategyListener names. Each
 * event is sent to every registered listener: play succeeded becomes showing, loads-ended becomes
 * all-failed, load succeeded becomes cached, ended becomes complete. Play-failed, load-failed,
 * clicked and closed become play error, load error, click and closed, and load start becomes start
 * loading. Showing, click, complete and close are also reported to an IDataTracker when one can be
 * loaded. A successful play also restocks the watch-video strategy and makes sure an interstitial
 * is either cached or starting to load.
 */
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

open class ADListener : VideoInterstitialStategyListener {

    /**
     * Copy-on-write: each for loop below walks a snapshot, so a listener removing itself
     * mid-dispatch does not disturb the loop.
     */
    var listeners = CopyOnWriteArrayList<VideoStategyListener>()

    override fun onAdPlaySucceeded(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdShowing()")
        for (listener in listeners) {
            listener.onAdShowing(pAdInstanceConfiguration)
        }
        // If no tracker service loads, tracking is skipped. With a null configuration the type
        // name is null, and the provider type becomes the string "null".
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_SHOWING,
                pAdInstanceConfiguration?.adType?.name,
                pAdInstanceConfiguration?.adProviderType.toString()
            )
        }

        // One ad has just been used, so the strategy reloads when it has none left.
        val strategy = WatchVideoStrategy.getInstance()
        if (!strategy.hasAvailableAd()) {
            WatchVideoStrategy.getInstance().reloadAds()
        }

        // 刷插屏广告
        val interstitialStrategyManager = InterstitialStrategyManager.getInstance()
        var hasCacheAd = false
        if (interstitialStrategyManager.managerService != null) {
            interstitialStrategyManager.resetConfig(28)
            // This gives the provider types allowed for the manager's interstitial ad type; a
            // ready ad counts only if its provider is in this list.
            val interstitialAdList = VideoInterstitialConfig.instance.getInterstitialAdList(interstitialStrategyManager.adType)
            // It scans a snapshot of the instance queue rather than the live queue.
            interstitialStrategyManager.managerService.let { manager ->
                for (item in CheckUtils.getSnapshot(manager.loadManager.managerData.adInstanceServiceQueue)) {
                    val service = item as AdInstanceService
                    // Only a ready interstitial that neither manager check intercepts counts as a
                    // cached candidate.
                    if (service.adInstanceConfiguration.adType == EnumAdType.AD_TYPE_INTERSTITIAL
                            && service.adStatus == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY
                            && !manager.loadManager.isLoadIntercepted(service) && !manager.loadManager.isPlayIntercepted(service)
                    ) {
                        Log.d("ProxyManagerService", " nterstitialAdList $interstitialAdList")
                        Log.d("ProxyManagerService", "has cache " + service.adInstanceConfiguration.adProviderType)
                        if (interstitialAdList.contains(service.adInstanceConfiguration.adProviderType)) {
                            Log.d("ProxyManagerService", "cache return")
                            // The first listed ready ad ends the search. A provider type of -1,
                            // for example, still breaks the loop but leaves hasCacheAd false, so a
                            // load is started below.
                            hasCacheAd = service.adInstanceConfiguration.adProviderType >= 0
                            break
                        }
                    }
                }
            }
        }

        // Also reached when the manager's managerService is null, since the search is skipped and hasCacheAd
        // stays false.
        if (!hasCacheAd) {
            InterstitialStrategyManager.getInstance().loadAdsByType(0)
        }
    }

    /**
     * Each unanswered AdShowStrategyListener treats this as the final failure.
     */
    override fun onAdsLoadEnd() {
        GLog.i("ADListener onAdAllFailed()")
        for (listener in listeners) {
            listener.onAdAllFailed()
        }
    }

    override fun onAdLoadSucceeded(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdCached()")
        for (listener in listeners) {
            listener.onAdCached(pAdInstanceConfiguration)
        }
    }

    /**
     * A click ends a pending request as a success before the tracker hears of it.
     */
    override fun onAdClicked(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdClick()")
        for (listener in listeners) {
            listener.onAdClick(pAdInstanceConfiguration)
        }
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_CLICK, pAdInstanceConfiguration?.adType?.name,
                pAdInstanceConfiguration?.adProviderType.toString()
            )
        }
    }

    override fun onAdLoadStart(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdStartLoading()")
        for (listener in listeners) {
            listener.onAdStartLoading(pAdInstanceConfiguration)
        }
    }

    override fun onAdPlayFailed(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdPlayError()")
        for (listener in listeners) {
            listener.onAdPlayError(pAdInstanceConfiguration)
        }
    }

    /**
     * Only stops the request's timer; the callback is still waiting for close or click.
     */
    override fun onAdEnded(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdComplete()")
        for (listener in listeners) {
            listener.onAdComplete(pAdInstanceConfiguration)
        }
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_COMPLETE, pAdInstanceConfiguration?.adType?.name,
                pAdInstanceConfiguration?.adProviderType.toString()
            )
        }
    }

    override fun onAdLoadFailed(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdLoadError()")
        for (listener in listeners) {
            listener.onAdLoadError(pAdInstanceConfiguration)
        }

    }

    /**
     * This is the usual success path for a pending request; the close tracking event follows it.
     */
    override fun onAdClosed(pAdInstanceConfiguration: AdInstanceConfiguration?) {
        GLog.i("ADListener onAdClosed()")
        for (listener in listeners) {
            listener.onAdClosed(pAdInstanceConfiguration)
        }
        ServicesLoader.load(IDataTracker::class.java)?.run {
            this.onADEvent(
                DataTrackerEvent.EVENT_AD_CLOSE, pAdInstanceConfiguration?.adType?.name,
                pAdInstanceConfiguration?.adProviderType.toString()
            )
        }
    }

}
