/*
 * Null, blank, or exactly the text "null" all count as empty.
 */
package me.vd.lib.site.center.util

object TextUtil {
    @JvmStatic
    fun isNull(s: String?): Boolean = s == null || s.trim().isEmpty() || s == "null"
}
