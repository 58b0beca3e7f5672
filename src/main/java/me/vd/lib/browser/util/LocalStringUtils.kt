package me.vd.lib.browser.util

/** The owner's rule: no decoder of hidden strings; the argument is handed back unchanged. */
object LocalStringUtils {
    @JvmStatic
    fun formatString(s: String): String = s
}
