/*
 * Supplies the ad settings used to pick video and interstitial providers: ordered provider lists
 * per ad position, placement ids, play-count limits and limit periods. Most values are read from
 * AdConfigManager, with hardcoded fallbacks when the config has nothing. One shared instance,
 * reached through instance, keeps per-type maps and two recency lists. Callers record each play
 * with addLastPlayedVideoAd or addLastPlayedInterstitialAd, and later list requests move providers
 * played within the configured interval to the end. The position-to-period map is parsed from the
 * config string only when getVideoPlayLimit finds it empty.
 */
package com.elrania.adcore.ad.scheme.watchvideo

import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.elrania.adcore.ad.tool.ToolsForAd
import com.elrania.adcore.adConfig.AdConfigManager
import java.util.Arrays
import me.elrania.baseadlibrary.config.data.VideoAdInstancePlayTimesData

internal class VideoInterstitialConfig private constructor() {
    /**
     * Period returned for positions that have no entry in videoLimitPeriodMap.
     */
    private var videoLimitPeriod = 18
    /**
     * Maps ad position to limit period, filled from "position-period" pairs by
     * setVideoLimitPeriodMap.
     */
    private val videoLimitPeriodMap = HashMap<Int, Int>()
    @JvmField
    var userIdKey = "userId"
    var placementIds = SparseArray<String>()
    /**
     * Keyed by provider type; the placement-id lookups fall back to it when the config gives an
     * empty id, and a missing key yields null.
     */
    var defaultPlacementIds = SparseArray<String>()
    private val paramsByType = SparseArray<Map<String, Any>>()
    @JvmField
    var playTimesLimit = Int.MAX_VALUE
    /**
     * When true, video lookups take trackPlacementId instead of normalPlacementId, and the flag is
     * also passed to the config's interstitial lookup.
     */
    private var useSecondaryPlacement = false

    /**
     * Ordered oldest play first, with at most one entry per provider type, because the add methods
     * remove an existing entry before appending.
     */
    private val lastPlayedVideoAds = ArrayList<LastPlayAd>()
    private val lastPlayedInterstitialAds = ArrayList<LastPlayAd>()



    /**
     * The position, as a string, is the key for the play-count limit. For example, with the list
     * "3-24,5-12", position 3 gets period 24 and position 7 gets videoLimitPeriod, which is 18.
     */
    fun getVideoPlayLimit(adPosition: Int): VideoAdInstancePlayTimesData {
        val adLimit: Int = getVideoAdLimitByProviderType(adProviderType = adPosition.toString())
        val limitPeriod = if (videoLimitPeriodMap.size > 0 && videoLimitPeriodMap.containsKey(adPosition)) {
            videoLimitPeriodMap.getValue(adPosition)
        } else {
            // The map is only filled on first use; this call then looks the position up in it
            if (videoLimitPeriodMap.size == 0) {
                // An empty or missing config string leaves the map empty, so the parse is tried
                // again on the next call.
                setVideoLimitPeriodMap(AdConfigManager.instance.adConfigBean?.videoLimitPeriodList ?: "")
            }
            Log.d("AdConfigLog Config", "getVideoLimitPeriod adType =$adPosition videoLimitPeriod = $videoLimitPeriod")
            videoLimitPeriodMap[adPosition] ?: videoLimitPeriod
        }
        return VideoAdInstancePlayTimesData(adLimit, limitPeriod)
    }

    //获取当前视频广告List
    fun getVideoAdList(adPosition: Int): List<Int> {
        // A null config makes the left side null, which is not 0, so the list is still built and
        // the defaults apply.
        if (AdConfigManager.instance?.adConfigBean?.videoAdEnable != 0) {
            // "1" selects video units. The interstitial list asks for "2".
            val adListString = AdConfigManager.instance?.getUnitTypeAdId(adPosition.toString(), "1")
            Log.i("AdConfigLog Config", "getVideoAdListWithPosition adListString = $adPosition adList = $adListString")
            val adList = parseAdList(adListString)
            // Used when the config gives no ids, so callers always get a non-empty order while
            // video is enabled.
            if (adList.size == 0) {
                adList.add(118)
                adList.add(327)
                adList.add(110)
                adList.add(36)
                adList.add(120)
            }
            Log.i("AdConfigLog Config", "getVideoAdListWithPosition adPosition = $adPosition before adList = $adList")
            // Reordering happens only when the play interval feature is enabled. Otherwise the
            // configured order is returned as it is.
            if (AdConfigManager.instance.isEnableAdPlayInterval()) {
                moveRecentAdsToEnd(adList, this.lastPlayedVideoAds)
            }
            Log.i("AdConfigLog Config", "getVideoAdListWithPosition adPosition = $adPosition after adList = $adList")
            return adList
        }
        Log.i("AdConfigLog Config", "getVideoAdListWithPosition getVideoEnable 0 not show")
        return ArrayList()
    }

    //获取当前插屏广告List
    fun getInterstitialAdList(adPosition: Int): List<Int> {
        if (AdConfigManager.instance.interstitialAdEnable != 0) {
            val adListString = AdConfigManager.instance?.getUnitTypeAdId(adPosition.toString(), "2")
            Log.i("AdConfigLog Config", "getInterstitialAdListWithPosition adListString = $adPosition adList = $adListString")
            val adList = parseAdList(adListString)
            if (adList.size == 0) {

                adList.add(28)
                adList.add(1236)
                adList.add(326)
                adList.add(111)
                adList.add(1239)
                adList.add(130)
            }
            Log.i("AdConfigLog Config", "getInterstitialAdListWithPosition adPosition = $adPosition before sort adList = $adList")
            if (AdConfigManager.instance.isEnableAdPlayInterval()) {
                moveRecentAdsToEnd(adList, this.lastPlayedInterstitialAds)
            }
            Log.i("AdConfigLog Config", "getInterstitialAdListWithPosition adPosition = $adPosition after sort adList = $adList")
            return adList
        }
        Log.i("AdConfigLog Config", "getInterstitialAdListWithPosition getVideoEnable 0 not show")
        return ArrayList()
    }

    fun getInterstitialPlacementId(adProviderType: Int, adPosition: Int): String? {
        // The flag chooses between the config's two placement ids. An empty result falls back to
        // the default for this provider type, and the method returns null if neither exists.
        var placementId: String? = AdConfigManager.instance.getInterstitialPlacementId(adProviderType.toString(), adPosition, useSecondaryPlacement)
        if (ToolsForAd.isEmpty(placementId)) {
            placementId = defaultPlacementIds[adProviderType]
        }
        Log.d("AdConfigLog Config", "getInterstitialPlacementId   adProviderType = $adProviderType  adPosition = $adPosition  placementId = $placementId")
        return placementId
    }

    fun getVideoPlacementId(adProviderType: Int, adPosition: Int): String? {
        val placementList = AdConfigManager.instance.adConfigBean?.videoAdPlacementIdList
        var placementId: String? = ""
        // The first entry that matches both provider type and position wins, and the label ends
        // both loops at once.
        placementList?.let { placementList ->
            search@ for (placementItem in placementList) {
                if (adProviderType.toString() == placementItem.adType) {
                    for (configItem in placementItem.adPositionList.orEmpty()) {
                        if (configItem.adPosition == adPosition) {
                            // This may leave the id null or empty, which sends it to the default
                            // lookup below.
                            placementId = if (useSecondaryPlacement) configItem.trackPlacementId else configItem.normalPlacementId

                            break@search
                        }
                    }
                }
            }
        }

        if (ToolsForAd.isEmpty(placementId)) {
            placementId = defaultPlacementIds[adProviderType]
        }

        Log.d("AdConfigLog Config", "getVideoPlacementId   adProviderType = $adProviderType  adPosition = $adPosition  placementId = $placementId")
        return placementId
    }

    fun getPlacementIdByType(adProviderType: Int): String? {
        return placementIds[adProviderType]
    }

    fun getParamsByType(adProviderType: Int): Map<String, Any>? {
        return paramsByType[adProviderType]
    }

    fun getProviderSetting(adProviderType: String): Map<String, Any>? {
        // A non-numeric type becomes key -1, which returns null unless an entry was stored under
        // -1.
        return paramsByType[adProviderType.toIntOrNull() ?: -1]
    }

    // No revenue figures come with the config, so every provider counts the same.
    fun getRevenue(key: String): Int {
        return 0
    }

    /**
     * Replaces the provider's earlier entry, then appends, so the list stays ordered by recency.
     * The break is needed because removeAt shifts the later indices. For example, [A, B] plus a
     * new A gives [B, A].
     */
    fun addLastPlayedVideoAd(lastPlayedVideoAd: LastPlayAd) {
        if (lastPlayedVideoAds.size > 0) {
            for (i in 0 until lastPlayedVideoAds.size) {
                if (lastPlayedVideoAds[i].adProviderType == lastPlayedVideoAd.adProviderType) {
                    lastPlayedVideoAds.removeAt(i)
                    break
                }
            }
        }
        lastPlayedVideoAds.add(lastPlayedVideoAd)
    }

    fun addLastPlayedInterstitialAd(lastPlayedInterstitialAd: LastPlayAd) {
        if (lastPlayedInterstitialAds.size > 0) {
            for (i in 0 until lastPlayedInterstitialAds.size) {
                if (lastPlayedInterstitialAds[i].adProviderType == lastPlayedInterstitialAd.adProviderType) {
                    lastPlayedInterstitialAds.removeAt(i)
                    break
                }
            }
        }
        lastPlayedInterstitialAds.add(lastPlayedInterstitialAd)
    }

    /**
     * The instance is created when the holder's companion is first initialised, which the JVM does
     * once, on first access.
     */
    private class WatchVideoConfigHolder {
        companion object {
            val instance = VideoInterstitialConfig()
        }
    }

    companion object {
        @JvmStatic
        val instance: VideoInterstitialConfig
            get() = WatchVideoConfigHolder.instance

        // Ads played within the configured interval are moved to the end of the list
        private fun moveRecentAdsToEnd(adList: MutableList<Int>, lastPlayedAds: ArrayList<LastPlayAd>) {
            if (!adList.isEmpty() && !lastPlayedAds.isEmpty()) {
                // Walks the plays oldest first, so the most recent play ends up last. For example,
                // [118, 327, 110] with recent plays of 118 and then 110 becomes [327, 110, 118]
                // and then [327, 118, 110].
                val iterator = lastPlayedAds.iterator()
                while (iterator.hasNext()) {
                    val lastPlayAd = iterator.next()
                    val elapsed = System.currentTimeMillis() - lastPlayAd.playTime
                    // The interval is in minutes and is 2 when the config is absent, so 2 gives
                    // 120000 ms.
                    val interval: Int = AdConfigManager.instance.adConfigBean?.adPlayInterval?:2
                    if (elapsed < interval * 60 * 1000L) {
                        var position = -1
                        for (j in adList.indices) {
                            if (adList[j] == lastPlayAd.adProviderType) {
                                position = j
                                break
                            }
                        }
                        // Providers that are not in the list are ignored rather than appended.
                        if (position >= 0) {
                            adList.removeAt(position)
                            adList.add(lastPlayAd.adProviderType)
                        }
                    }
                }

            }
        }

        private fun parseAdList(adListString: String?): MutableList<Int> {
            val adList = ArrayList<Int>()
            if (!ToolsForAd.isEmpty(adListString)) {
                // Trailing empty pieces are dropped, but a non-numeric or inner blank item, as in
                // "1,,2", makes toInt throw NumberFormatException.
                val splits = adListString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                for (item in splits) {
                    adList.add(item.toInt())
                }

            }

            Log.i("AdConfigLog Config", "getAdList = " + Arrays.toString(adList.toTypedArray()))
            return adList
        }

        @JvmStatic
        fun getInterstitialAdLimitByPlacementId(placementId: String): Int {
            // A limit that is missing or 0 counts as unconfigured and becomes 5. The three lookups
            // below follow the same rule.
            var adLimit = AdConfigManager.instance.getInterstitialAdLimit(placementId) ?: 0
            if (adLimit == 0) {
                adLimit = 5
                Log.d("AdConfigLog Config", "插屏广告按placementId取广告次数 暂未配置 用默认值 placementId =$placementId adLimit = $adLimit")
            } else {
                Log.d(
                    "AdConfigLog Config",
                    "插屏广告按placementId取广告次数getInterstitialAdLimitWithPlacementId placementId =$placementId adLimit = $adLimit"
                )
            }

            return adLimit
        }

        @JvmStatic
        fun getInterstitialAdLimitByProviderType(adProviderType: String): Int {
            // The provider type string is the config key here.
            var adLimit = AdConfigManager.instance.getInterstitialAdLimit(adProviderType) ?: 0
            if (adLimit == 0) {
                adLimit = 5
                Log.d("AdConfigLog Config", "插屏广告按广告商取广告次数 暂未配置 用默认值 adProviderType =$adProviderType adLimit = $adLimit")
            } else {
                Log.d("AdConfigLog Config", "插屏广告按广告商取广告次数 getInterstitialAdLimitWithAdProviderType adProviderType =$adProviderType adLimit = $adLimit")
            }

            return adLimit
        }

        @JvmStatic
        fun getVideoAdLimitByPlacementId(placementId: String): Int {
            // Same fallback to 5 for video limits looked up by placement id.
            var adLimit = AdConfigManager.instance.getVideoAdLimit(placementId) ?: 0
            if (adLimit == 0) {
                adLimit = 5
                Log.d("AdConfigLog Config", "视频广告按placement id 取广告次数 暂未配置 用默认值 placementId =$placementId adLimit = $adLimit")
            } else {
                Log.d(
                    "AdConfigLog Config",
                    "视频广告按placement id 取广告次数getVideoAdLimitWithPlacementId placementId =$placementId adLimit = $adLimit"
                )
            }

            return adLimit
        }

        @JvmStatic
        fun getVideoAdLimitByProviderType(adProviderType: String): Int {
            // Called by getVideoPlayLimit with the ad position string.
            var adLimit = AdConfigManager.instance.getVideoAdLimit(adProviderType) ?: 0
            if (adLimit == 0) {
                adLimit = 5
                Log.d("AdConfigLog Config", "视频广告按广告商取广告次数 暂未配置 用默认值 adProviderType =$adProviderType adLimit = $adLimit")
            } else {
                Log.d("AdConfigLog Config", "视频广告按广告商取广告次数 getVideoAdLimitWithAdProviderType adProviderType =$adProviderType adLimit = $adLimit")
            }

            return adLimit
        }

        @JvmStatic
        fun getMaxPlayTimes(placementId: Int): Int {
            // Only placement 49 is capped, at 200. Every other id gets Integer.MAX_VALUE.
            return if (placementId == 49) 200 else Integer.MAX_VALUE
        }


        @JvmStatic
        fun getPeriodMillis(placementId: Int): Long {
            // Placement 49 gets 5000 ms. The rest get Long.MAX_VALUE.
            return if (placementId == 49) 5000L else Long.MAX_VALUE
        }
    }


    private fun setVideoLimitPeriodMap(videoLimitPeriodList: String) {
        Log.i("AdConfigLog Config", "setVideoLimitPeriodMap = $videoLimitPeriodList")
        // An empty string keeps the current map. Otherwise the map is cleared and rebuilt.
        if (!TextUtils.isEmpty(videoLimitPeriodList)) {
            videoLimitPeriodMap.clear()
            val itemArray = videoLimitPeriodList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            itemArray.forEach { item ->
                val limitArray = item.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Items that do not split into exactly two parts are skipped, for example "4" or
                // "1-2-3". Non-numeric parts throw NumberFormatException.
                if (limitArray.size == 2) {
                    videoLimitPeriodMap[limitArray[0].toInt()] = limitArray[1].toInt()
                }
            }
        }
    }
}
