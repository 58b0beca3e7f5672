/*
 * Routes player log lines through Android Log: d and dTag always write, log and e write only while
 * the mutable DEBUG flag is true, and one shared UIEventClicker slot is kept here.
 */
package me.vd.lib.videoplayer.utils

import android.util.Log
import me.vd.lib.videoplayer.utils.event.UIEventClicker

object MediaLogUtil {

    private const val TAG = "IBMediaPlayer"

    var DEBUG = false

    /**
     * Joins all parts in order with no separator, so passing no parts logs an empty message.
     */
    fun dTag(tag: String, vararg msg: String) {
        var message = ""
        for (s in msg) {
            message += s
        }
        Log.d(tag, message)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun log(message: String) {
        if (DEBUG) {
            Log.d(TAG, message)
        }
    }

    fun e(tag:String,exceptionData:String){
        if (DEBUG){
            Log.e(tag,exceptionData)
        }
    }

    var UIEventClicker: UIEventClicker? = null
}
