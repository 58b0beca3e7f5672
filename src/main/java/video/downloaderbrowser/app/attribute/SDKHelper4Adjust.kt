/*
 * Forwards the app's analytics and attribution events to the Adjust SDK. init must run first: it
 * stores the Application, starts Adjust with the attribution and deeplink listeners, and passes
 * activity resume and pause on to Adjust. When attribution arrives, the listener stores it as JSON
 * in AnalyseSPUtil and posts AdjustDone on EventBus. The register and login reports poll until
 * that stored attribution exists, then call sendEvent. sendEvent adds device and user ids and any
 * revenue to each event before tracking it.
 */
package video.downloaderbrowser.app.attribute

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.adjust.sdk.OnDeeplinkResponseListener
import com.adjust.sdk.OnDeviceIdsRead

import java.util.HashMap

import me.dt.libbase.json.GsonUtil
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.CommonUtil

import org.greenrobot.eventbus.EventBus

import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.user.CurrentUserHelper

object SDKHelper4Adjust {
    private val TAG = "analyse." + this::class.java.simpleName
    /**
     * Set only by init; calling onGetFireBasePushToken before init throws
     * UninitializedPropertyAccessException because this lateinit is still unassigned.
     */
    lateinit var app: Application

    fun init(context: Application, PM1: Boolean) {
        GLog.iTag(TAG, "adjust init PM1 = $PM1")
        this.app = context
        // PM1 picks the Adjust environment: true sends to production, false to sandbox.
        val config =
            AdjustConfig(app, "YOUR_ADJUST_APP_TOKEN", if (PM1) AdjustConfig.ENVIRONMENT_PRODUCTION else AdjustConfig.ENVIRONMENT_SANDBOX)
        config.setLogLevel(LogLevel.ERROR)
        config.setOnDeeplinkResponseListener(object : OnDeeplinkResponseListener {
            // Returning false tells Adjust not to open the deferred deeplink itself, so the link
            // is only logged here.
            override fun launchReceivedDeeplink(deeplink: Uri): Boolean {
                GLog.iTag(TAG, "launchReceivedDeeplink $deeplink")
                return false
            }
        })
        config.setOnAttributionChangedListener(object : OnAttributionChangedListener {
            override fun onAttributionChanged(attribution: AdjustAttribution?) {
                // The attribution JSON becomes the stored report content, which
                // reportRegisterSuccess and reportLoginSuccess wait for.
                var adjustReportContent = GsonUtil.toJsonTree(attribution).toString()
                GLog.dTag(TAG, "adjust onAttributionChanged $adjustReportContent")

                // A non-empty fallback still gets stored, so the polling in the report methods
                // ends even without usable attribution.
                if (TextUtils.isEmpty(adjustReportContent)) {
                    adjustReportContent = "idfa=info_not_ad_user"
                }

                // Stops here if the stored flag under that key is set, or if the content matches
                // what is already stored, so a repeated callback with the same attribution stores
                // and posts nothing.
                if (SPUtils.getBoolean(
                        "sp_af_report_file",
                        "sp_adjust_report_after_register_key",
                        false
                    ) || adjustReportContent == AnalyseSPUtil.adjustReportContent
                ) {
                    return
                }

                // One-shot marker that reportRegisterSuccess reads to send a single "adjust"
                // report through VDDTUtil, then clears.
                MMKVManager.getInstance().put(null, "adjust", true)
                AnalyseSPUtil.adjustReportContent = adjustReportContent
                EventBus.getDefault().post(AdjustDone())
            }
        })

        // Both listeners are attached to config before this call, so the first attribution
        // callback already reaches them.
        Adjust.onCreate(config)

        Adjust.getGoogleAdId(context, object : OnDeviceIdsRead {
            override fun onGoogleAdIdRead(googleAdId: String?) {
                GLog.iTag(TAG, "onGoogleAdIdRead : $googleAdId Adjust.getAdid()=${Adjust.getAdid()}")
            }
        })

        // Every activity's resume and pause is forwarded, so Adjust sees the app as active while
        // any activity is in the foreground.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    fun onGetFireBasePushToken(token: String?) {
        GLog.iTag(TAG, "onGetFireBasePushToken : $token")
        Adjust.setPushToken(token, app)
    }

    /**
     * Builds one AdjustEvent from the name's token and the given values; any exception inside is
     * logged and the event is dropped.
     */
    fun sendEvent(eventName: EventName, eventValueOut: Map<String, String>?) {
        try {
            // Copies into a new map so the caller's map is never changed when ids are added.
            var eventValue = HashMap<String, String>()
            if (eventValueOut != null) {
                eventValue.putAll(eventValueOut)
            }
            // Values passed in by the caller win; ids are filled in only when the key is absent.
            if (!eventValue.containsKey("deviceId")) {
                eventValue.put("deviceId", VDApplication.get().deviceModel.deviceId)
            }
            if (!eventValue.containsKey("userId")) {
                eventValue.put("userId", "${CurrentUserHelper.instance.getUserId()}")
            }
            try {
                GLog.dTag(TAG, "sendEvent eventName=$eventName eventValue=${GsonUtil.toJsonTree(eventValue).toString()}")
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            val event = AdjustEvent(eventName.eventName)
            // Every entry is sent as a partner parameter, including price and currency.
            for ((k, v) in eventValue) {
                event.addPartnerParameter(k, "$v")
            }

            if (eventValue.containsKey("price")) {
                // For price "4.99" with currency "USD", revenue is 4.99 in USD; a price that is
                // not a number throws NumberFormatException, which the outer catch logs, so the
                // event is not tracked.
                event.setRevenue(eventValue["price"]!!.toDouble(), eventValue["currency"])
            }
            Adjust.trackEvent(event)

        } catch (e: Throwable) {
            GLog.eTag(TAG, "sendEvent error=${CommonUtil.getCrashReport(e)}")
        }
    }

    /**
     * Runs once on the calling thread, then retries every 200 ms on packageHandler until
     * attribution content has been stored.
     */
    fun reportRegisterSuccess() {
        object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(AnalyseSPUtil.adjustReportContent)) {
                    packageHandler.postDelayed(this, 200)
                } else {
                    var eventName = EventName.register
                    var eventValue = HashMap<String, String>()
                    // isAd is "1" or "0" depending on AnalyseSPUtil.isAdjustAdBuyUser at send
                    // time.
                    eventValue["isAd"] = if (AnalyseSPUtil.isAdjustAdBuyUser()) "1" else "0"
                    sendEvent(eventName, eventValue)

                    // Sent at most once per stored attribution, because the flag is cleared right
                    // after the report.
                    if (MMKVManager.getInstance().getBoolean(null, "adjust", false)) {
                        eventValue = HashMap<String, String>()
                        eventValue["reportType"] = "7"
                        eventValue["sourceType"] = "adjust"
                        eventValue["content"] = AnalyseSPUtil.adjustReportContent
                        VDDTUtil.onDT("adjust", eventValue)

                        MMKVManager.getInstance().put(null, "adjust", false)
                    }
                }
            }
        }.run()
    }

    /**
     * Waits for attribution the same way as reportRegisterSuccess, because the choice between
     * ad_login and login depends on it.
     */
    fun reportLoginSuccess() {
        object : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(AnalyseSPUtil.adjustReportContent)) {
                    packageHandler.postDelayed(this, 200)
                } else {
                    var eventName = if (AnalyseSPUtil.isAdjustAdBuyUser()) {
                        EventName.ad_login
                    } else {
                        EventName.login
                    }
                    sendEvent(eventName, null)
                }
            }
        }.run()
    }

    //进入购买页主动触发
    fun reportEnterBuyPage() {
        // Unlike the login and register reports, this does not wait for attribution, so an empty
        // store gives whatever isAdjustAdBuyUser returns then.
        var eventName = if (AnalyseSPUtil.isAdjustAdBuyUser()) {
            EventName.ad_showBuyPackage
        } else {
            EventName.showBuyPackage
        }
        var eventValue = HashMap<String, String>()
        // No price is set, so sendEvent records no revenue; currency only goes out as a partner
        // parameter.
        eventValue["currency"] = "USD"
        sendEvent(eventName, eventValue)

    }

    //购买——提交订单主动触发
    fun reportSubscribeSubmit(priceInUSD: String, contentId: String) {
        // This and the two methods below build the same currency, price and productId map and
        // differ only in the event pair chosen.
        var eventName = if (AnalyseSPUtil.isAdjustAdBuyUser()) {
            EventName.ad_subscribeSubmit
        } else {
            EventName.subscribeSubmit
        }
        var eventValue = HashMap<String, String>()
        eventValue["currency"] = "USD"
        eventValue["price"] = priceInUSD
        // Concatenating with "" turns contentId into a plain String for the map.
        eventValue["productId"] = "" + contentId
        sendEvent(eventName, eventValue)
    }

    //购买——购买成功主动触发
    fun reportSubscribe(priceInUSD: String, contentId: String) {
        var eventName = if (AnalyseSPUtil.isAdjustAdBuyUser()) {
            EventName.ad_subscribeSuccess
        } else {
            EventName.subscribeSuccess
        }
        var eventValue = HashMap<String, String>()
        eventValue["currency"] = "USD"
        eventValue["price"] = priceInUSD
        eventValue["productId"] = "" + contentId

        sendEvent(eventName, eventValue)

    }

    //购买——开始试用主动触发
    fun reportStartFreeTrial(priceInUSD: String, contentId: String) {
        var eventName = if (AnalyseSPUtil.isAdjustAdBuyUser()) {
            EventName.ad_startFreeTrial
        } else {
            EventName.startFreeTrial
        }
        var eventValue = HashMap<String, String>()
        eventValue["currency"] = "USD"
        eventValue["price"] = priceInUSD
        eventValue["productId"] = "" + contentId

        sendEvent(eventName, eventValue)
    }

    /**
     * Each constant carries the Adjust event token that sendEvent passes to AdjustEvent; the ad_
     * variant of a pair is used for users that AnalyseSPUtil.isAdjustAdBuyUser marks.
     */
    enum class EventName(val eventName: String) {
        ad_completeRegistration("2qsit2"),
        completeRegistration("a2eyl5"),
        ad_login("3u32wz"),
        login("tysrpw"),
        ad_showBuyPackage("o7y41y"),
        showBuyPackage("l8le2t"),
        ad_subscribeSubmit("wbckz"),
        subscribeSubmit("a574dq"),
        ad_subscribeSuccess("vul0h1"),
        subscribeSuccess("r2gr03"),
        ad_startFreeTrial("llvfhy"),
        startFreeTrial("52si7z"),

        register("2jtd4z"),

    }

}
