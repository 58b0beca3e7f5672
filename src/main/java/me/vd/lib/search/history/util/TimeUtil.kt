package me.vd.lib.search.history.util

object TimeUtil {
    /** Milliseconds since the epoch (UTC by definition). */
    @JvmStatic
    fun getUTCTimestampLong(): Long = System.currentTimeMillis()
}
