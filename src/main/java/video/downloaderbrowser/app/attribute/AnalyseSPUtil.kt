/*
 * Keeps raw attribution report strings for three sources in one shared-preferences file and works
 * out from them whether the user came from a paid ad channel. Each property reads or writes its
 * own key through SPUtils and defaults to an empty string. toDeActive wipes the file, so every
 * check then returns false.
 */
package video.downloaderbrowser.app.attribute

import android.os.Handler
import android.os.Looper

const val packageTag = "analyse"
/**
 * Bound to the main looper, so posted work runs on the UI thread.
 */
var packageHandler = Handler(Looper.getMainLooper())

object AnalyseSPUtil {

    private const val SHARED_PREFERENCE_NAME = "sp_core_analyse"
    private const val KEY_FB_REPORT_CONTENT = "fb_report_content"
    private const val KEY_AF_REPORT_CONTENT = "af_report_content"
    private const val KEY_ADJUST_REPORT_CONTENT = "adjust_report_content"

    /**
     * 存储Facebook上报的内容
     */
    var FBReportContent: String
        get() = SPUtils.get(SHARED_PREFERENCE_NAME, KEY_FB_REPORT_CONTENT, "") as String
        set(content) {
            SPUtils.put(SHARED_PREFERENCE_NAME, KEY_FB_REPORT_CONTENT, content)
        }

    /**
     * 存储AppsFlyer上报的内容
     */
    var AFReportContent: String
        get() = SPUtils.get(SHARED_PREFERENCE_NAME, KEY_AF_REPORT_CONTENT, "") as String
        set(content) {
            SPUtils.put(SHARED_PREFERENCE_NAME, KEY_AF_REPORT_CONTENT, content)
        }

    /**
     * 分析Adjust SDK上报回来的内容
     */
    var adjustReportContent: String
        get() = SPUtils.get(SHARED_PREFERENCE_NAME, KEY_ADJUST_REPORT_CONTENT, "") as String
        set(content) {
            SPUtils.put(SHARED_PREFERENCE_NAME, KEY_ADJUST_REPORT_CONTENT, content)
        }

    /**
     * 是否是AppsFlyer渠道上报的用户
     */
    fun isAppsFlyerAdBuyUser(): Boolean {
        // Case-sensitive substring match, so any stored text containing Non-organic counts as
        // paid.
        return (AFReportContent.contains("Non-organic"))
    }

    /**
     * 是否是Facebook渠道上报的用户
     */
    fun isFacebookAdBuyUser(): Boolean {
        // The value needs at least two characters and must differ from the fixed not-ad-user
        // marker, so a single character counts as absent.
        return FBReportContent.length > 1 && "idfa=" + "info_not_ad_user" != FBReportContent
    }

    /**
     * 是否来自Adjust广告渠道的注册用户
     */
    fun isAdjustAdBuyUser(): Boolean {
        if (adjustReportContent == "") {
            return false
        }
        // Case-insensitive match on the quoted word, so a value containing "organic" in any letter
        // case returns false.
        if (adjustReportContent.contains("\"Organic\"", true)) {
            return false
        }
        return "idfa=" + "info_not_ad_user" != adjustReportContent
    }

    //adjust 是否已有上报内容
    fun isAdjustAdDone(): Boolean {
        return adjustReportContent != ""
    }

    //应用失活的时候，清除上报记录
    fun toDeActive() {
        SPUtils.clear(SHARED_PREFERENCE_NAME)
    }


}
