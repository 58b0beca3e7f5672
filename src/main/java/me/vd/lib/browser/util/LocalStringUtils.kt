package me.vd.lib.browser.util

/** Hands the argument back unchanged. */
object LocalStringUtils {
    @JvmStatic
    fun formatString(s: String): String = s
}
