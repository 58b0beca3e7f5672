/*
 * Null, empty or whitespace-only text counts as empty.
 */
package me.vd.lib.search.history.util

object TextUtil {
    @JvmStatic
    fun isNull(s: String?): Boolean = s == null || s.trim().isEmpty()
}
