package me.tz.gpbilling.utils.log

import android.util.Log
import me.tz.gpbilling.GooglePlayBillingLib

/**
 * Implements ILog over android.util.Log. logEnabled is checked on every call, so changing it takes
 * effect immediately at all three levels.
 */
class SystemLog : ILog {
    override fun info(tag: String, message: String) {
        if (GooglePlayBillingLib.logEnabled)
            Log.i(tag, message)
    }

    override fun debug(tag: String, message: String) {
        if (GooglePlayBillingLib.logEnabled)
            Log.d(tag, message)
    }

    override fun error(tag: String, message: String) {
        if (GooglePlayBillingLib.logEnabled)
            Log.e(tag, message)
    }
}
