package me.vd.lib.browser.webview

import me.vd.lib.browser.util.CheckUtil

object VideoUtils {
    /** The site a video URL comes from, for analytics. */
    fun getWebsiteType(url: String): String? = CheckUtil.getVideoType(url)
}
