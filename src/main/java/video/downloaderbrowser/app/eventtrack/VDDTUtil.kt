/*
 * Sends analytics events to two back ends. Each reporting callback builds a small map of event
 * fields and gets device and app context from commonParams. It logs a string-only copy to Flurry
 * through buildEventParams. It then merges both maps and sends the result to DTEvent under the
 * shared category, with blank values turned into "null". init must run first: it starts
 * DTEventManager and Flurry and sets the initialized flag. Until then each reporting method with a
 * body logs an error and returns. A debug toast shows each sent event while the application's
 * showDtToast flag is on.
 */
package video.downloaderbrowser.app.eventtrack

import android.os.Trace
import android.widget.Toast

import com.dt.client.android.analytics.DTEvent
import com.dt.client.android.analytics.DTEventManager
import com.flurry.android.FlurryAgent
import com.vd.lib_pub_sdk.utils.TimeUtil

import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import me.dt.libbase.json.GsonUtil
import me.dt.libbase.mmkv.MMKVManager
import me.dt.util.common.device.DeviceUtils
import me.dt.util.common.net.NetworkUtils
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.glog.GLog
import me.vd.lib.vdutils.utils.DeviceUtil
import me.vd.lib.vdutils.utils.FileSizeUtil

import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.businessmodule.AppUtils
import video.downloaderbrowser.app.language.LanguageManager
import video.downloaderbrowser.app.user.CurrentUserHelper

/**
 * The constructor is private, so the companion's instance field is the only object of this class.
 */
class VDDTUtil private constructor() : IDataTracker {

    companion object {
        val instance = VDDTUtil()

        /**
         * Static shortcut forwarding to the singleton, so callers can write VDDTUtil.onDT without
         * going through instance.
         */
        fun onDT(eventName: String, datas: Map<String, Any?>?) = instance.onDT(eventName, datas)

        @Volatile
        var initialized = false
        /**
         * Passed as the category argument of every DTEvent.event call here. It is a var, so a
         * change affects only later events.
         */
        var category = "GP3_Category"
        /**
         * Defined as a getter, so each access rereads KEY_REPORT_HOST from MMKV, falling back to
         * the built-in host. "report/log" is appended directly, so a stored host needs a trailing
         * slash.
         */
        private val reportUrl get() = MMKVManager.getInstance().getString(null, "KEY_REPORT_HOST", "http://analytics.example/") + "report/log"
        /**
         * Resolved once when the companion is first used; a null app name becomes an empty string.
         */
        private val appName: String = AppUtils.getAppName(VDApplication.getInstance()) ?: ""

        //events
        private const val videoPlayEvent = "video_play"
        private const val videoShareEvent = "video_share"
        private const val clickVideoDownloadEvent = "click_video_download"
        private const val videoDownloadCancelEvent = "video_download_cancel"
        private const val videoDownloadEvent = "video_download"
        private var bookMarkAddEvent = "EVENT_BOOK_MARK_ADD"
        private var visitWebsEvent = "user_visit_webs"
        private var pageViewEvent = "EVENT_PAGEVIEW"
        private var recommendedSiteEvent = "EVENT_CLICK_RECOMMENDED_SITE"

        /**
         * Guarded by initialized, so a repeated call only opens and closes the trace section.
         * Country and device id come from deviceModel and fall back to empty strings when it is
         * null.
         */
        fun init() {
            Trace.beginSection("DT gp003 init......")
            if (!initialized) {
                // The flag is set before either SDK starts, so if a builder throws, later calls do
                // not retry initialization.
                initialized = true

                val country = VDApplication.getInstance().deviceModel?.country ?: ""
                val userId = CurrentUserHelper.instance.getUserId()
                val deviceId = VDApplication.getInstance().deviceModel?.let {
                    it.deviceId
                } ?: ""

                DTEventManager.Builder(VDApplication.getInstance())
                    .setPushUrl(reportUrl)
                    .setDebug(false)
                    .setAppName(appName)
                    .setCountryCode(country)
                    .setDeviceId(deviceId)
                    .setUserId(userId)
                    .setPushLimitNum(10)
                    .setPushTime(1)
                    .start()


                // FlurryAgent初始化
                FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .build(VDApplication.getInstance(), "YOUR_FLURRY_API_KEY")

                // 设置UserId和DeviceId替换
                FlurryAgent.setUserId(userId.toString())
                FlurryAgent.UserProperties.add("deviceId", deviceId)
            }
            Trace.endSection()
        }

        fun setUserId(userId: Long) {
            // 设置UserId
            GLog.d("DTEvent setUserId = $userId, setDeviceId = ${VDApplication.getInstance().deviceModel.deviceId}")
            DTEventManager.Builder(VDApplication.getInstance())
                .setUserId(userId)
            FlurryAgent.setUserId(userId.toString())
        }

        fun setDeviceId(deviceId: String?) {
            // 设置deviceId
            GLog.d("DTEvent setDeviceId = $deviceId, setDeviceId = ${VDApplication.getInstance().deviceModel.deviceId}")
            DTEventManager.Builder(VDApplication.getInstance())
                .setDeviceId(VDApplication.getInstance().deviceModel.deviceId)
        }

        /**
         * Public twin of replaceBlankValues that turns null values and empty strings into the text
         * "null" in place. Only existing keys are reassigned, so the map's size does not change
         * during the loop.
         */
        fun replaceEmptyValues(hashMap: HashMap<String, Any?>) {
            // 遍历 HashMap
            for ((key, value) in hashMap) {
                // 检查当前值是否为空字符串
                if (value == null || value == "") {
                    // 替换为 "null"
                    hashMap[key] = "null"
                }
            }
        }

        /**
         * Runs on every merged DT map. For example {url=null, region=""} becomes {url="null",
         * region="null"}; since commonParams sets region to "", region always reaches DTEvent as
         * "null".
         */
        private fun replaceBlankValues(map: HashMap<String, Any?>) {
            for ((key, value) in map.entries) {
                if (value == null || value == "") {
                    map[key] = "null"
                }
            }
        }

        /**
         * Before init it returns an empty map, which callers merge in with no effect. After init
         * it collects language, time zone, UTC time, app name, IP, network type, device and OS
         * fields, and formatted total memory.
         */
        fun commonParams(): HashMap<String, Any?> {
            val paramsMap = HashMap<String, Any?>()

            if (!initialized) {
                GLog.e(" not init ")
                return paramsMap
            }

            val default = VDApplication.getInstance().deviceModel
            val userId = CurrentUserHelper.instance.getUserId()


            paramsMap["region"] = ""
            paramsMap["language"] = LanguageManager.instance.currentSelectLanguage;

            if (paramsMap["loginstate"] == "false") {
            } else {

            }
            paramsMap["zone"] = TimeUtil.getZone()
            paramsMap["Time"] = TimeUtil.getUTCTimestamp()
            paramsMap["appName"] = appName
            // A null IP becomes an empty string here, and then "null" once replaceBlankValues runs
            // on the DT map.
            paramsMap["ip"] = DeviceUtils.getIpAddress() ?: ""
            paramsMap["netType"] = NetworkUtils.getNetWorkType(VDApplication.getApplicationInstance())
            paramsMap["sourceSystem"] = DeviceUtils.getSourceSystem()
            paramsMap["deviceId"] = VDApplication.getInstance().deviceModel.deviceId
            paramsMap["country"] = default.country ?: ""
            paramsMap["appVersion"] = "1.1.1"
            paramsMap["osVersion"] = default.deviceOSVersion
            paramsMap["Memory"] = FileSizeUtil.formatFileSizeForN(DeviceUtil.getTotalMemory())

            return paramsMap
        }

        /**
         * Shows the toast only while the application's showDtToast is set. Some callers pass the
         * merged map as JSON; others pass a single field such as the page name or URL.
         */
        fun showDebugToast(eventName: String, data: String?) {
            if (VDApplication.getInstance().showDtToast) {
                // toast
                Toast.makeText(
                    VDApplication.getApplicationInstance(),
                    "[eventName]: $eventName\n[Private]{$data}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Builds the string-only map for Flurry. It holds userId and deviceId, the whole common
         * map as JSON under baseDT, and each custom value converted with toString, with null
         * becoming "". Custom keys are written after userId and deviceId, so a custom key with
         * either name replaces it.
         */
        fun buildEventParams(paramsMap: Map<String, Any?>, params: Map<String, Any?>): Map<String, String> {
            val eventParamsMap = HashMap<String, String>()
            eventParamsMap["userId"] = CurrentUserHelper.instance.getUserId().toString()

            val deviceId = VDApplication.getInstance().deviceModel?.deviceId ?: ""
            // set id
            eventParamsMap["deviceId"] = deviceId

            // set base config
            val paramsStr = GsonUtil.parseBeanToStr(paramsMap)
            eventParamsMap["baseDT"] = paramsStr

            // set custom params
            for ((key, value) in params) {
                if (value is String) {
                    eventParamsMap[key] = value
                } else {
                    eventParamsMap[key] = value?.toString() ?: ""
                }
            }
            // Locale.US keeps the digits Western on any device locale; the date follows the
            // device's default time zone.
            eventParamsMap["date"] = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.US
            ).format(Date())
            return eventParamsMap
        }
    }


    /**
     * Reports a visited URL under user_visit_webs. Flurry gets the common fields only inside
     * baseDT, because they are merged into params after the Flurry call; DTEvent gets them as
     * top-level keys.
     */
    override fun onLoadUrl(url: String?) {
        if (!initialized) {
            GLog.e(" not init ")
            return
        }
        val params = HashMap<String, Any?>().apply {
            this["url"] = url
        }
        if (!initialized) {
            GLog.e(" not init ")
            return
        }

        val paramsMap = commonParams()
        FlurryAgent.logEvent(visitWebsEvent, buildEventParams(paramsMap, params))

        // Merging after the Flurry call makes common fields override same-named custom fields only
        // in the DT map.
        params.putAll(paramsMap)
        replaceBlankValues(params)

        DTEvent.event(category, visitWebsEvent, "", 0, params)
        showDebugToast(visitWebsEvent, GsonUtil.parseBeanToStr(params))
    }

    /**
     * Follows the same pipeline as onLoadUrl under EVENT_BOOK_MARK_ADD, with the URL as its only
     * custom field.
     */
    override fun addBookMark(url: String?) {
        if (!initialized) {
            GLog.e(" not init ")
            return
        }
        val params = HashMap<String, Any?>().apply {
            this["url"] = url
        }

        val paramsMap = commonParams()
        FlurryAgent.logEvent(bookMarkAddEvent, buildEventParams(paramsMap, params))

        params.putAll(paramsMap)
        replaceBlankValues(params)

        DTEvent.event(category, bookMarkAddEvent, "", 0, params)
        showDebugToast(bookMarkAddEvent, GsonUtil.parseBeanToStr(params))
    }

    /**
     * Follows the same pipeline under EVENT_PAGEVIEW; the debug toast shows only the page name,
     * not the merged map.
     */
    override fun onPageView(pageName: String?) {
        if (!initialized) {
            GLog.e(" not init ")
            return
        }
        val params = HashMap<String, Any?>().apply {
            this["pageName"] = pageName
        }

        val paramsMap = commonParams()
        FlurryAgent.logEvent(pageViewEvent, buildEventParams(paramsMap, params))

        params.putAll(paramsMap)
        replaceBlankValues(params)

        DTEvent.event(category, pageViewEvent, "", 0, params)
        showDebugToast(pageViewEvent, pageName)
    }


    override fun onTabChangeEvent(eventName: String?, tabName: String?) {
    }

    override fun onLogRecommandEvent(url: String?, name: String?) {

    }

    override fun onDTEvent(
        eventName: String,
        videoUrl: String,
        originUrl: String,
        videoType: String,
        contentSize: String
    ) {
    }

    override fun onVideoBack(prePageName: String?, videoName: String?) {
    }

    override fun logEvent(eventName: String?, params: Map<String, String>?) {
    }

    /**
     * Reports a recommended-site click under EVENT_CLICK_RECOMMENDED_SITE, with the URL as the
     * only custom field; the toast shows just the raw URL.
     */
    override fun onLogRecommandEvent(url: String?) {
        if (!initialized) {
            GLog.e(" not init ")
            return
        }
        val params = HashMap<String, Any?>().apply {
            this["url"] = url
        }

        val paramsMap = commonParams()
        FlurryAgent.logEvent(recommendedSiteEvent, buildEventParams(paramsMap, params))

        params.putAll(paramsMap)
        replaceBlankValues(params)

        DTEvent.event(category, recommendedSiteEvent, "", 0, params)
        showDebugToast(recommendedSiteEvent, url)
    }

    /**
     * Reports a video event named by the caller, with videoUrl and, for a non-empty originUrl, its
     * host as websiteType. A null or empty originUrl leaves websiteType out of both maps.
     */
    override fun onDTEvent(eventName: String, videoUrl: String, originUrl: String?) {
        if (!initialized) {
            GLog.e(" not init $eventName")
            return
        }
        val params = HashMap<String, Any?>().apply {
            this["videoUrl"] = videoUrl
            if (!originUrl.isNullOrEmpty()){
                // A malformed `originUrl` or a URI without an authority gives a null host, which
                // is later sent to DT as "null".
                val host = try { URI(originUrl).host } catch (e: URISyntaxException) { null }
                this["websiteType"] = host
            }
        }
        val paramsMap = commonParams()
        FlurryAgent.logEvent(eventName, buildEventParams(paramsMap, params))

        params.putAll(paramsMap)
        replaceBlankValues(params)

        DTEvent.event(category, eventName, "", 0, params)
        showDebugToast(eventName, GsonUtil.parseBeanToStr(params))
    }

    /**
     * A null ad type or provider is stored as "". Flurry receives that empty string unchanged,
     * while DTEvent receives "null" after replaceBlankValues.
     */
    override fun onADEvent(eventName: String, adType: String?, adProviderType: String?) {
        if (!initialized) {
            GLog.e(" not init ")
            return
        }

        val params = HashMap<String, Any?>().apply {
            this["adType"] = adType ?: ""
            this["adProviderType"] = adProviderType ?: ""
        }

        val paramsMap = commonParams()
        FlurryAgent.logEvent(eventName, buildEventParams(paramsMap, params))

        params.putAll(paramsMap)
        replaceBlankValues(params)

        DTEvent.event(category, eventName, "", 0, params)
        showDebugToast(eventName, GsonUtil.parseBeanToStr(params))
    }

    /**
     * Generic entry point, also reached through the companion shortcut. Caller data is copied,
     * long strings are cut, and the event follows the same Flurry-then-DT pipeline. If copying or
     * cutting throws, the error is logged and the event is still sent with only the common fields.
     */
    override fun onDT(eventName: String, datas: Map<String, Any?>?) {
        if (!initialized) {
            GLog.e(" not init $eventName")
            return
        }

        val paramsMap = HashMap<String, Any?>()
        if (datas != null) {
            try {
                val dataParsed = datas.toMutableMap()
                // 超过 1000 个字符的字符串值截断
                val overflowKeys = dataParsed.keys.filter {
                    val value = (dataParsed[it] as? String) ?: ""
                    value.length > 1000
                }
                overflowKeys.forEach {
                    // subSequence stores a CharSequence rather than a String, so buildEventParams
                    // takes its toString branch for such values.
                    dataParsed[it] = dataParsed[it].toString().subSequence(0, 1000)
                }
                paramsMap.putAll(dataParsed)
            } catch (ex: Exception) {
                GLog.e(ex.toString())
            }
        }

        val commonParamsMap = commonParams()
        FlurryAgent.logEvent(eventName, buildEventParams(commonParamsMap, paramsMap))

        // In the DT map, common fields replace caller keys of the same name. In the Flurry map,
        // caller keys stay at top level beside baseDT.
        paramsMap.putAll(commonParamsMap)
        replaceBlankValues(paramsMap)

        DTEvent.event(category, eventName, "", 0, paramsMap)
        showDebugToast(eventName, GsonUtil.parseBeanToStr(paramsMap))
    }


}
