/*
 * Root of the app configuration, read through Gson. SerializedName maps JSON keys to differently
 * named fields. Initial values hold when a key is absent, since each class has a no-argument
 * constructor.
 */
package video.downloaderbrowser.app.model.vo

import com.google.gson.annotations.SerializedName

import video.downloaderbrowser.app.model.home.HomeWebsiteModel

class AppConfigVO {

    @SerializedName("recommendApp")
    var listRecommendApp: List<HomeWebsiteModel> = mutableListOf()

    @SerializedName("familyApp")
    var listFamilyApp: List<HomeWebsiteModel> = mutableListOf()

    /**
     * 广告描述
     */
    var ad: AppAdConfig = AppAdConfig()

    @SerializedName("illustration")//资源助手接口说明
    var illustration: String = ""

    @SerializedName("whatsAppList")//whatsApp入口标题
    var whatsAppList: MutableList<String> = mutableListOf()

    var appraiseConfig: AppraiseConfig = AppraiseConfig()

    //查询h5/推特-上新视频
    var adultURLs: List<String> = emptyList()
    var downloadConfig: DownloadConfig = DownloadConfig()
}
