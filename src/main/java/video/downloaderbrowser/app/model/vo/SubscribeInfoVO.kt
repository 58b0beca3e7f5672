/*
 * Holds subscription products and decides whether the guide-to-subscribe prompt applies to a
 * country.
 */
package video.downloaderbrowser.app.model.vo

import me.vd.lib.vdutils.utils.TextUtil

class SubscribeInfoVO {

    var products: MutableList<SubscribeInfo> = mutableListOf()
    var guideSubsribeSwitch: Boolean = false // 指导用户订阅  true开   false 关
    var guideSubCountrys: MutableList<String> = mutableListOf()//白名单
    var showAd: Boolean = true // 进入订阅页里面显示广告

    /**
     * Returns true only if the switch is on, the list is non-empty and it holds the lowercased
     * country, so list entries must be lowercase to match. A country that TextUtil.isNull reports
     * returns false.
     */
    fun isSupportGuideSubscribeWithCountry(country: String): Boolean {
        if (TextUtil.isNull(country)) {
            return false
        }

        return if (guideSubsribeSwitch && !guideSubCountrys.isEmpty()) {
            guideSubCountrys.contains(country.toLowerCase())
        } else false
    }

}
