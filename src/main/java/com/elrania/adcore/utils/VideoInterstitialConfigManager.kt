/*
 * Sets up the shared AdConfigManager singleton from a locally cached ad config and then requests a
 * fresh one from the server. It also installs two provider-id-keyed string tables on the
 * VideoInterstitialConfig singleton. The config step runs only above API 21 and with a non-null
 * context, but both tables are assigned on every call. The cached response is parsed from its
 * "data" object into its "config" string, which Gson maps to an AdConfigBean.
 */
package com.elrania.adcore.utils

import android.content.Context
import android.os.Build
import android.util.Log
import android.util.SparseArray
import com.elrania.adcore.ad.scheme.watchvideo.VideoInterstitialConfig
import com.elrania.adcore.ad.tool.ToolsForAd
import com.elrania.adcore.adConfig.AdConfigBean
import com.elrania.adcore.adConfig.AdConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

object VideoInterstitialConfigManager {

    @JvmStatic
    fun initAdConfig(country: String, type: String, context: Context?) {
        AdConfigManager.instance.apply {
            // The check uses <=, so API 21 logs and skips the config step, while API 22 and above
            // continue.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("AdConfigLog", "android version small 5.0 return")
            } else if (context != null) {
                // Only an exactly empty string falls back, so a country of "" becomes "US" and a
                // type of "" becomes "0"; other values, including blanks, are kept as given.
                countryCode = if (country == "") "US" else country
                appType = if (type == "") "0" else type
                useTestServer = false
                responseJson = ToolsForAd.getAdConfig(context)
                try {
                    // Use the locally stored config until the server responds
                    if (!ToolsForAd.isEmpty(responseJson)) {
                        // optString returns "" for a missing key, and JSONObject("") throws, which
                        // sends control to the catch. A nested object under "data" is accepted
                        // too, because optString returns its JSON text.
                        val jsonObject = JSONObject(responseJson)
                        val dataStr = jsonObject.optString("data")
                        val dataObject = JSONObject(dataStr)
                        val configStr = dataObject.optString("config")
                        val g = Gson()
                        // This local type shadows the parameter only inside this block; appType
                        // has already been set above.
                        val type = object : TypeToken<AdConfigBean>() {}.type
                        adConfigBean = g.fromJson<AdConfigBean>(configStr, type)
                    }
                    // This also runs when the cache is empty, so a first launch still fetches, but
                    // it is skipped if parsing above threw.
                    getAdConfigFromServer(context)
                } catch (ex: Exception) {
                    // The exception is logged and swallowed, so the caller never sees a failure.
                    Log.e("AdConfigLog", "initAdConfig Exception")
                    ex.printStackTrace()
                }
            }
        }

        // App keys, indexed by ad provider id
        SparseArray<String>().apply {
            put(4, "YOUR_APP_ID_1")
            put(3, "YOUR_APP_ID_2")
            put(6, "YOUR_APP_ID_3")
            put(1, "YOUR_APP_ID_4")
            put(1231, "YOUR_APP_ID_5")
            put(1238, "YOUR_APP_ID_1")
            put(1241, "YOUR_APP_ID_6")
            put(1246, "YOUR_APP_ID_7")
            put(1242, "YOUR_APP_ID_6")
            put(1245, "YOUR_APP_ID_7")
            put(1252, "YOUR_APP_ID_8")
            put(1253, "YOUR_APP_ID_8")
            put(28, "YOUR_APP_ID_9")
            put(118, "YOUR_APP_ID_9")
            put(1237, "")
            put(1236, "YOUR_APP_ID_10")
            put(327, "YOUR_APP_ID_11")
            put(326, "YOUR_APP_ID_11")
            put(110, "YOUR_APP_ID_12")
            put(111, "YOUR_APP_ID_12")
            put(36, "YOUR_APP_ID_13")
            put(120, "YOUR_APP_ID_14")
            put(130, "YOUR_APP_ID_14")
            put(1250, "YOUR_APP_ID_15")
            put(1251, "YOUR_APP_ID_15")
        }.also { VideoInterstitialConfig.instance.placementIds = it }

        // Placement ids, indexed by ad provider id
        SparseArray<String>().apply {
            put(4, "YOUR_PLACEMENT_ID_1")
            put(3, "android_fs_video")
            put(1, "FS_DirectPlayVideo")
            put(45, "YOUR_PLACEMENT_ID_2")
            put(1231, "YOUR_PLACEMENT_ID_3")
            put(1238, "YOUR_PLACEMENT_ID_4")
            put(1241, "YOUR_PLACEMENT_ID_5")
            put(1246, "YOUR_PLACEMENT_ID_6")
            put(1242, "YOUR_PLACEMENT_ID_7")
            put(1245, "YOUR_PLACEMENT_ID_8")
            put(1252, "YOUR_PLACEMENT_ID_9")
            put(1253, "YOUR_PLACEMENT_ID_10")
            put(1239, "YOUR_PLACEMENT_ID_11")
            put(28, "YOUR_PLACEMENT_ID_12")
            put(118, "YOUR_PLACEMENT_ID_13")
            put(1237, "")
            put(1236, "YOUR_APP_ID_10")
            put(327, "RewardVideoAd")
            put(326, "InterstitialAd")
            put(110, "YOUR_PLACEMENT_ID_14")
            put(111, "YOUR_PLACEMENT_ID_15")
            put(36, "YOUR_PLACEMENT_ID_16")
            put(120, "YOUR_PLACEMENT_ID_17")
            put(130, "YOUR_PLACEMENT_ID_18")
            put(1250, "YOUR_PLACEMENT_ID_19")
            put(1251, "YOUR_PLACEMENT_ID_20")
        }.also { VideoInterstitialConfig.instance.defaultPlacementIds = it }
    }
}
