/*
 * Each call builds its text on the caller's thread. When a log path is set, the file append is
 * queued on one daemon thread, so lines reach the file in call order without the caller waiting
 * for the disk.
 */
package me.vd.lib.log.glog

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * App-wide log: every line goes to logcat (debug and verbose only when debug is on) and, once
 * Builder.build() has run, is appended to <logPath>/<filePrefix>_<yyyyMMdd>.log.
 */
object GLog {

    private const val TAG = "GLog"

    @Volatile
    private var logPath: String? = null
    private var filePrefix: String = "log"
    @Volatile
    private var debug: Boolean = true
    private val writer = Executors.newSingleThreadExecutor { Thread(it, "GLog").apply { isDaemon = true } }

    @JvmStatic
    fun v(msg: String?) = log(Log.VERBOSE, TAG, msg, null)

    @JvmStatic
    fun d(msg: String?) = log(Log.DEBUG, TAG, msg, null)

    @JvmStatic
    fun d(tag: String, msg: String?) = log(Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun i(msg: String?) = log(Log.INFO, TAG, msg, null)

    @JvmStatic
    fun w(msg: String?) = log(Log.WARN, TAG, msg, null)

    @JvmStatic
    fun e(msg: String?) = log(Log.ERROR, TAG, msg, null)

    @JvmStatic
    fun e(tag: String, msg: String?) = log(Log.ERROR, tag, msg, null)

    @JvmStatic
    fun e(msg: String?, t: Throwable?) = log(Log.ERROR, TAG, msg, t)

    @JvmStatic
    fun dTag(tag: String?, msg: String?) = log(Log.DEBUG, tag ?: TAG, msg, null)

    @JvmStatic
    fun iTag(tag: String?, msg: String?) = log(Log.INFO, tag ?: TAG, msg, null)

    @JvmStatic
    fun eTag(tag: String?, msg: String?) = log(Log.ERROR, tag ?: TAG, msg, null)

    private fun log(level: Int, tag: String, msg: String?, t: Throwable?) {
        // With a throwable, a new line and its stack trace are appended; without one, a null
        // message is logged as the word null.
        val text = if (t == null) msg ?: "null" else (msg ?: "") + '\n' + Log.getStackTraceString(t)
        // With debug off, logcat drops VERBOSE and DEBUG, yet the file still gets every level.
        if (debug || level >= Log.INFO) Log.println(level, tag, text)
        val dir = logPath ?: return
        val now = Date()
        val line = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now) +
                " " + "VDIWE"[(level - Log.VERBOSE).coerceIn(0, 4)] + "/" + tag + ": " + text + "\n"
        // The date in the file name is taken at call time, so a line logged just before midnight
        // goes to that day's file even if it is written later.
        val file = File(dir, filePrefix + "_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log")
        writer.execute {
            try {
                file.parentFile?.mkdirs()
                FileWriter(file, true).use { it.write(line) }
            } catch (e: Exception) {
                Log.e(TAG, "write log failed", e)
            }
        }
    }

    class Builder {
        private var logPath: String? = null
        private var filePrefix = "log"
        private var debug = true

        fun logPath(path: String): Builder = apply { logPath = path }

        fun filePrefix(prefix: String): Builder = apply { filePrefix = prefix }

        fun debug(debug: Boolean): Builder = apply { this.debug = debug }

        /**
         * logPath is written last. It is the volatile field that turns file writing on, so a
         * thread that sees it also sees the prefix set before it. A Builder without logPath turns
         * file writing off.
         */
        fun build() {
            GLog.filePrefix = filePrefix
            GLog.debug = debug
            GLog.logPath = logPath
        }
    }
}
