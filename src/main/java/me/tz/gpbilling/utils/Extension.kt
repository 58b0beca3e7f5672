/*
 * Thin wrappers that send messages to GooglePlayBillingLib.log, replacing a null message with an
 * empty string, plus a debuggable-flag check.
 */
package me.tz.gpbilling.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import me.tz.gpbilling.GooglePlayBillingLib

fun logInfo(message: String?) {
    GooglePlayBillingLib.log.info("GooglePlayBillingClient", message ?: "")
}

fun logInfo(tag:String, message: String?) {
    GooglePlayBillingLib.log.info(tag, message ?: "")
}

fun logDebug(tag:String, message:String?) {
    GooglePlayBillingLib.log.debug(tag, message ?: "")
}

fun logException(tag:String, e:Exception) {
    // Logs the full stack trace text at error level.
    GooglePlayBillingLib.log.error(tag, Log.getStackTraceString(e))
}

fun isDebuggable(pContext: Context?): Boolean {
    // A null context or null applicationInfo gives flags 0, so the result is false.
    return 0 != ((pContext?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE)
}
