/*
 * Handles the reply to the config request on OkHttp's worker thread: it stores the raw body on
 * AdConfigManager, unwraps data.config, parses it into an AdConfigBean with Gson, installs it and
 * caches the raw text through ToolsForAd.saveAdConfig. Network failures and parse errors are only
 * logged, leaving the previous bean in place.
 */
package com.elrania.adcore.adConfig

import android.content.Context
import android.util.Log
import com.elrania.adcore.ad.tool.ToolsForAd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class AdConfigCallback(private val manager: AdConfigManager,private val context:Context) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.d("AdConfigLog", "getAdConfigFromServer onFailure ${e.message}")
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // Stored before parsing, so if a later step throws, responseJson already holds the new
            // text while adConfigBean keeps the old bean and nothing is saved.
            manager.responseJson = response.body()!!.string()
            val resJsonObj = JSONObject(manager.responseJson)
            val dataJsonObj = JSONObject(resJsonObj.optString("data"))
            val configJson = dataJsonObj.optString("config")
            val config: AdConfigBean = Gson().fromJson<AdConfigBean>(configJson, object : TypeToken<AdConfigBean>() {

            }.type)
            manager.adConfigBean = config
            ToolsForAd.saveAdConfig(context, manager.responseJson)
            Log.d("AdConfigLog", "getAdConfigFromServer onResponse ${manager.responseJson}")
            Log.d("AdConfigLog", "getAdConfigFromServer onResponse adConfigBean${manager.adConfigBean}")
        } catch (e: Exception) {
            Log.e("AdConfigLog", "getAdConfigFromServer onResponse Exception")
            e.printStackTrace()
        }
    }
}
