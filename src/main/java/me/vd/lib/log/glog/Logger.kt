package me.vd.lib.log.glog

/**
 * Short logging entry used by the library screens; lines go through GLog under the tag "Logger".
 */
object Logger {

    private const val TAG = "Logger"

    @JvmStatic
    fun d(msg: String?) = GLog.dTag(TAG, msg)

    @JvmStatic
    fun i(msg: String?) = GLog.iTag(TAG, msg)
}
