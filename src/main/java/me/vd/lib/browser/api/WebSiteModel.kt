package me.vd.lib.browser.api

/**
 * 推荐网站
 */
data class WebSiteModel(
    var picUrl: String? = null,
    var url: String = "",
    val name: String,
)
