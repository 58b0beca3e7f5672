/*
 * Holds the advertising configuration, read into beans through Gson field names, and decides
 * whether an ad position may show. checkShowAdByPosition finds the first bean whose adPosition
 * matches. For click positions it also checks the global gate, checkAllAdSwitch. That gate first
 * calls isNewUser, which reads the download count from DownloadManager and the open count from
 * MMKV. The gate then reads the main isShowAd flag.
 */
package video.downloaderbrowser.app.model.vo

import com.google.gson.annotations.SerializedName

import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.browser.download.DownloadManager
import me.vd.lib.log.glog.GLog

//广告描述
//广告主开关  是指整个广告配置的开关
//广告子开关   是指广告位上的设置的开关
class AppAdConfig : Advertisement("") {

    /**
     * When null, checkAllAdSwitch treats the main switch as on and isNewUser falls back to its
     * default thresholds.
     */
    var popUpAdMainConfig: PopUpAdMainConfigBean? = null// 广告主开关  是指整个广告配置的开关
    var adConfigs: MutableList<AdConfigsBean>? = null

    /**
     * Returns the first bean whose adPosition matches; null when adConfigs is null or nothing
     * matches.
     */
    fun getAppAdConfigByPosition(adPosition: Int): AdConfigsBean? {
        adConfigs?.forEach {
            if (it.adPosition == adPosition) {
                return@getAppAdConfigByPosition it
            }
        }
        return null
    }

    /**
     * Returns false while both the download count and the stored open count are below their
     * thresholds, and true once either reaches its threshold. Without newUserConfig the thresholds
     * default to 20 downloads and 10 opens.
     */
    fun isNewUser(): Boolean {
        val allTask = DownloadManager.instance.downloadCount
        val opentimes = MMKVManager.getInstance().getInt(null, "KEY_OPEN_TIME", 0)
        val newUserConfig = popUpAdMainConfig?.newUserConfig
        // Example without config: 5 downloads and 3 opens gives 5<20 and 3<10, so this returns
        // false. With 20 downloads it returns true. A config whose values are 0 makes the check
        // always return true.
        if (allTask < (newUserConfig?.downloadTimes ?: 20) && opentimes < (newUserConfig?.openTimes
                ?: 10)
        ) {
            GLog.i("v1.0.3 ADLog 新用户不显示广告")
            return false
        }
        return true

    }

    /**
     * Only click positions use this gate: it fails when isNewUser returns false, otherwise it
     * follows the main isShowAd, which counts as on when the main config is null.
     */
    private fun checkAllAdSwitch(): Boolean {
        if (!isNewUser()) return false
        GLog.i("v1.0.3 ADLog 总开关是否打开:" + (popUpAdMainConfig?.isShowAd ?: true))
        return popUpAdMainConfig?.isShowAd ?: true
    }

    /**
     * Click positions need both the global gate and their own flag; every other type returns only
     * its own flag.
     */
    fun checkShowAdByPosition(adPosition: Int): Boolean {
        adConfigs?.forEach {
            if (it.adPosition == adPosition) {
                GLog.i("v1.0.3 ADLog " + adPosition + "的广告开关是否打开:" + it.isShowAd)
                if (it.adPositionType == AD_POSITION_TYPE_CLICK) {
                    return checkAllAdSwitch() && it.isShowAd
                }
                return it.isShowAd
            }
        }
        // A position with no matching bean, or a null adConfigs, counts as allowed.
        GLog.i("v1.0.3 ADLog 没找到" + adPosition + "广告配置信息")
        return true
    }

    class PopUpAdMainConfigBean {

        @SerializedName("showAd")
        var isShowAd: Boolean = false

        var newUserConfig: NewUserConfigBean? = null

        class NewUserConfigBean {

            var openTimes: Int = 0
            var downloadTimes: Int = 0
        }
    }

      class AdConfigsBean {

        var adPosition: Int = 0
        var adPositionName: String? = null
        var adPositionType: Int = 0 //1 静态广告与启动页广告 2点击广告
        @SerializedName("showAd")
        var isShowAd: Boolean = false

        var splashPageConfig: SplashPageConfigBean? = null
        var tiktokVideoParseConfigBean: TiktokVideoParseConfigBean? = null
        var tiktokWaterMarkDownloadConfig: TiktokWaterMarkDownloadConfigBean? = null
        var tiktokNoWatermarkDownloadConfig: TiktokNoWatermarkDownloadConfigBean? = null
        var homePageRecommentBottomConfig: HomePageRecommentBottomConfigBean? = null
        var clickAdConfig: ClickAdConfigBean? = null

        class TiktokNoWatermarkDownloadConfigBean {

            var perStaticAdShowTimes: Int = 0
        }

        class TiktokVideoParseConfigBean {

            /**
             * 加载时间 单位 s
             */
            var tiktokLoadingTime: Int = 0
        }

        class TiktokWaterMarkDownloadConfigBean {

            /**
             * 无水印下载带广告天数  该时间之后 无水印下载就不带上广告
             */
            var tiktokNoWaterMarkDownloadWithAdDays: Int = 0
        }

        class HomePageRecommentBottomConfigBean {

            var appAdInfo: AppAdInfoBean? = null


            class AppAdInfoBean {

                var appName: String? = null
            }
        }

        class SplashPageConfigBean {

            var osplashShowTime: Int = 0//超时时间  单位:s
            var showSkipTime: Int = 0//展示跳过倒数时间
            var maxStaticShowTime: Int = 0 //最大展示时长  单位为：s
            var perStaticAdShowTimes: Int = 0 //每日静态广告最大展示次数
        }

        class ClickAdConfigBean {

            var dailyFirstShowClickTimes: Int = 0
            var perShowClickTime: Int = 0//点击间隔时间  单位：s
            var maxShowTime: Int = 0//每日最大展示次数
        }
    }

    companion object {
        /**
         * Type codes compared against adPositionType: 1 static, 2 click; any other value counts as
         * neither.
         */
        private const val AD_POSITION_TYPE_STATIC = 1
        private const val AD_POSITION_TYPE_CLICK = 2

        fun isStaticAd(adPositionType: Int): Boolean {
            return adPositionType == AD_POSITION_TYPE_STATIC
        }

        fun isClickAd(adPositionType: Int): Boolean {
            return adPositionType == AD_POSITION_TYPE_CLICK
        }

    }

}
