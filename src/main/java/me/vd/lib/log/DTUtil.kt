/*
 * Sends analytics events to Flurry, each carrying a JSON snapshot of shared base data and the
 * current date. The companion holds process-wide state: the BaseDT object, the debug and toast
 * flags and the application context. Each event method builds a fresh map from buildBaseParams and
 * adds its own keys. It then passes the map to FlurryAgent.logEvent and, in most methods, to
 * logEventData, which writes a debug log line and can post a toast to the main thread.
 */
package me.vd.lib.log

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.flurry.android.FlurryAgent
import me.dt.libbase.json.GsonUtil
import me.vd.lib.log.api.DataTrackerEvent
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.api.model.BaseDT
import me.vd.lib.log.glog.GLog
import org.json.JSONObject
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * 流量统计工具类
 *
 */
class DTUtil : IDataTracker {
    companion object {
        /**
         * Shared by every DTUtil instance and changed in place by onDTEvent and the setters. A
         * value set for one event stays in every later event until it is overwritten.
         */
        private var baseData: BaseDT = BaseDT()

        /**
         * 是否显示log
         */
        private var debugMode: Boolean = false

        /**
         * 是否显示log 内容toast提醒
         */
        private var shouldShowToast: Boolean = false
        private var appContext: Context? = null

        /**
         * 初始化基础信息
         * @param baseDT 基础信息对象，将添加到每次log请求中
         */
        fun initBaseData(baseDT: BaseDT) {
            baseData = baseDT
        }

        /**
         * Writes into the current baseData object, so a later initBaseData call replaces the
         * object and drops this value.
         */
        fun setAppFlyerInfo(appFlyerInfo: String?) {
            baseData.setAppFlyerInfo(appFlyerInfo)
        }

        /**
         * Lets toasts appear on the main looper even when an event is logged from another thread.
         */
        private var mainHandler: Handler = Handler(Looper.getMainLooper())

        fun initFlurry(
            context: Context, isDebug: Boolean,
            apiKey: String?, shouldShowToast: Boolean = false
        ) {
            appContext = context
            DTUtil.shouldShowToast = shouldShowToast
            debugMode = isDebug
            FlurryAgent.Builder()
                .withLogEnabled(isDebug)
                .build(context, apiKey)

        }

        fun initFlurryUserInfo(userId: Long, deviceId: String?) {
            FlurryAgent.setUserId(java.lang.Long.toString(userId))
            FlurryAgent.UserProperties.add("deviceId", deviceId)
            baseData.setUserId(userId)
        }

        /**
         * Serializes baseData at call time, so changes made just before, as in onDTEvent, are
         * included. The fixed US locale keeps the date's digits and pattern independent of the
         * device language.
         */
        private fun buildBaseParams(): HashMap<String, String> {
            val params = HashMap<String, String>()

            val baseDT = GsonUtil.parseBeanToStr(baseData)
            params["baseDT"] = baseDT

            val date =
                SimpleDateFormat(
                    "yyyy-MM-dd", Locale.US
                ).format(Date())
            params["date"] = date
            return params
        }

        private fun logEventData(
            eventName: String, params: HashMap<String, String>
        ) {
            val json = JSONObject(params)
            // The JSON text already has its own braces, so they appear doubled. For event x with
            // one entry a=b, the text is x, a newline, then {{"a":"b"}}.
            val eventInfo = "$eventName:\n{${json}}"
            GLog.d("DTUtilLog: $eventInfo")
            val context = appContext
            // Only initFlurry sets the toast flag and appContext, so no toast appears before it
            // runs.
            if (shouldShowToast && context != null) {
                mainHandler.post {
                    Toast.makeText(
                        context,
                        eventInfo,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun onDTEvent(
        eventName: String,
        videoUrl: String,
        originUrl: String,
        videoType: String,
        contentSize: String
    ) {
        baseData.setVideoUrl(videoUrl)
        // A null or empty originUrl leaves the website type from an earlier event in baseData. A
        // malformed URL or one with no host stores a null host.
        if (originUrl?.isNotEmpty() == true) {
            val host = try { URI(originUrl).host } catch (e: URISyntaxException) { null }
            baseData.setWebsiteType(host)
        }
        // Built after baseData is updated, so this event already carries the new video URL and
        // host.
        val params = buildBaseParams()
        params["eventName"] = eventName
        params["videoType"] = videoType
        params["contentSize"] = contentSize
        FlurryAgent.logEvent(eventName, params)

        logEventData(eventName, params)
    }

    override fun onLogRecommandEvent(url: String?, name: String?) {
        val params = buildBaseParams()
        val eventName = DataTrackerEvent.EVENT_CLICK_RECOMMENDED_SITE
        params["eventName"] = eventName
        params["url"] = url ?: ""
        params["webname"] = name ?: ""
        FlurryAgent.logEvent(eventName, params)

        logEventData(eventName, params)
    }

    override fun onPageView(pageName: String?) {
        val params = buildBaseParams()
        val eventName = DataTrackerEvent.EVENT_PAGE_VIEW
        params["eventName"] = eventName
        params["pageName"] = pageName ?: ""
        FlurryAgent.logEvent(eventName, params)
        logEventData(eventName, params)
    }

    override fun onLoadUrl(url: String?) {
        val params = buildBaseParams()
        val eventName = DataTrackerEvent.EVENT_LOAD_URL
        params["eventName"] = eventName
        params["url"] = url ?: ""
        FlurryAgent.logEvent(eventName, params)
        logEventData(eventName, params)
    }

    override fun onADEvent(
        eventName: String,
        adType: String?, adProviderType: String?
    ) {
        // Unlike the other event methods, this one skips logEventData, so ad events reach Flurry
        // without a debug log line or toast.
        val params = buildBaseParams()
        params["eventName"] = eventName
        params["adType"] = adType ?: ""
        params["adProviderType"] = adProviderType ?: ""
        FlurryAgent.logEvent(eventName, params)
    }

    override fun onTabChangeEvent(eventName: String?, tabName: String?) {
        val eventName = eventName ?: ""
        val params = buildBaseParams()
        params["eventName"] = eventName
        params["tabName"] = tabName ?: ""
        FlurryAgent.logEvent(eventName, params)
        logEventData(eventName, params)
    }

    override fun onVideoBack(prePageName: String?, videoName: String?) {
        val params = buildBaseParams()
        val eventName = DataTrackerEvent.EVENT_FILE_VIDEO_BACK
        params["eventName"] = eventName
        params["page"] = prePageName ?: ""
        params["videoName"] = videoName ?: ""
        FlurryAgent.logEvent(eventName, params)
        logEventData(eventName, params)
    }

    override fun logEvent(eventName: String?, params: Map<String, String>?) {
        val eventName = eventName ?: ""
        val paramsHashMap = buildBaseParams()
        // Caller entries are added after the base entries, so a caller key such as "date" or
        // "baseDT" replaces the built value. No "eventName" key is added unless the caller
        // supplies one.
        params?.let { paramsHashMap.putAll(it) }
        FlurryAgent.logEvent(eventName, paramsHashMap)
        logEventData(eventName, paramsHashMap)
    }
}
