package me.vd.lib.browser.util

object MediaSortUtils {
    private val NUMBER = Regex("\\d+")

    /** Orders quality labels such as "720p" and "1080p60" by their first number, highest first. */
    @JvmStatic
    fun compareVideoResolution(a: String?, b: String?): Int {
        val x = a?.let { NUMBER.find(it)?.value?.toIntOrNull() } ?: 0
        val y = b?.let { NUMBER.find(it)?.value?.toIntOrNull() } ?: 0
        return y.compareTo(x)
    }
}
