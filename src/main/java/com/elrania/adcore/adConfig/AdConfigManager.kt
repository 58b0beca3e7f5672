/*
 * Single shared holder of the last config bean and its raw JSON, answering ad lookups with fixed
 * defaults until a bean arrives. getAdConfigFromServer builds the URL from getConfigUrl and
 * buildQueryParams and enqueues the request; AdConfigCallback later fills responseJson and
 * adConfigBean from another thread. countryCode and appType are read when the URL is built, so
 * they need setting before the fetch.
 */
package com.elrania.adcore.adConfig

import android.content.Context
import android.util.Log
import me.dt.libbase.mmkv.MMKVManager
import okhttp3.OkHttpClient
import okhttp3.Request

class AdConfigManager private constructor() {
    var responseJson: String = ""
    var adConfigBean: AdConfigBean? = null
    var countryCode: String = "US"
    var appType: String = "0"
    var useTestServer: Boolean = false

    /**
     * 返回不是 1 就关闭广告
     * 如果错误 返回默认值
     */
    val interstitialAdEnable: Int
        get() {
            return adConfigBean?.interstitialAdEnable ?: 1
        }

    fun getInterstitialAdLimit(adType:String): Int?{
        val interstitialAdLimit = adConfigBean?.interstitialAdLimit ?: emptyMap<String, Int>()
        // A missing type or no bean gives 0; with limits {"1": 5}, type "1" gives 5 and "2" gives
        // 0.
        return if(interstitialAdLimit.containsKey(adType)) interstitialAdLimit[adType] else 0
    }

    fun getVideoAdLimit(adType:String): Int?{
        val videoAdLimit = adConfigBean?.videoAdLimit ?: emptyMap<String, Int>()
        return if(videoAdLimit.containsKey(adType)) videoAdLimit[adType] else 0
    }

    fun getInterstitialPlacementId(adType: String, adPosition:Int, isFreeUser:Boolean): String? {
        // Searches entries whose adType matches, in order, and the first position match wins. Free
        // users get trackPlacementId. A matching entry with a null adPositionList is skipped, and no
        // match gives an empty string.
        adConfigBean?.interstitialAdPlacement?.run {
            forEach {
                if(adType == it.adType){
                    it.adPositionList?.forEach {
                        if(it.adPosition == adPosition){
                            return if(isFreeUser) it.trackPlacementId else it.normalPlacementId
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     *  type 为 "1" 时返回视频广告列表，否则返回插屏广告列表
     */
    fun getUnitTypeAdId(adIndex: String,type:String?): String? {
        Log.i("AdConfigLog", "getAdList adConfigBean $adConfigBean")
        adConfigBean?.unitTypeList?.run {
            forEach {
                if(adIndex ==  it.adPosition){
                    // Only the first entry whose adPosition equals adIndex is used; a null type
                    // takes the interstitial list, and no match or no bean gives an empty string.
                    return when(type){
                        "1"-> it.videoTypeAdList
                        else-> it.interstitialTypeAdList
                    }
                }
            }
        }
        return ""
    }

    fun buildQueryParams(): String {
        // Values go in as they are; with the defaults this yields
        // ?cc=US&appType=0&osType=2&group=ad&source=-1.
        return "?cc=$countryCode&appType=$appType&osType=2&group=ad&source=-1"
    }

    fun getConfigUrl(): String {
        if(useTestServer){
            return "https://test-gateway.example:9230/config/client"
        }
        // The stored host is joined to config/client with no separator added, so it must end with
        // its own slash.
        return MMKVManager.getInstance().getString(null, "KEY_AD_CONFIG_HOST", "https://gateway.example/") + "config/client"
    }

    /**
     * Asks the config gateway for a fresh config; AdConfigCallback stores and caches it.
     */
    fun getAdConfigFromServer(context: Context) {
        val request = Request.Builder().url(getConfigUrl() + buildQueryParams()).build()
        // The callback holds the application context until the reply arrives, then passes it to
        // ToolsForAd.saveAdConfig.
        OkHttpClient().newCall(request).enqueue(AdConfigCallback(this, context.applicationContext))
    }

    /**
     * 是否开启插屏广告的播放频次控制
     */
    fun isEnableAdPlayInterval():Boolean{
        return adConfigBean?.enableAdPlayInterval ?:false
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first accesses build one instance, and the private
         * constructor leaves this as the only way to get one.
         */
        private val lazyInstance: Lazy<AdConfigManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdConfigManager() }
        val instance: AdConfigManager by lazyInstance
    }
}
