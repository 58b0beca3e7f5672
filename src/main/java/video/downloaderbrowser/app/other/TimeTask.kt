/*
 * Repeating tick counter: start shuts down any running executor, then every period milliseconds
 * posts to the main thread, adds period to elapsed and passes the total to the listener. For
 * example, a period of 500 gives ticks of 500, 1000 and 1500. stop shuts the executor down and
 * drops the listener.
 */
package video.downloaderbrowser.app.other

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TimeTask(period: Long) {

    private val period: Long = period
    private var initialDelay: Long = 0

    private var executor: ScheduledThreadPoolExecutor? = null
    private var listener: OnTimeTaskListener? = null
    private var elapsed: Long = 0

    fun start(listener: OnTimeTaskListener?) {
        stop()
        this.elapsed = 0
        this.listener = listener
        val current = ScheduledThreadPoolExecutor(2)
        executor = current

        current.scheduleAtFixedRate(Runnable {
            Handler(Looper.getMainLooper()).post {
                // Drops ticks already posted by a replaced executor, so a restart never adds to
                // the new count.
                if (executor !== current) return@post
                elapsed += period
                this@TimeTask.listener?.onTick(elapsed)
            }
        }, initialDelay, period, TimeUnit.MILLISECONDS)
    }

    fun stop() {
        executor?.shutdownNow()
        listener = null
    }


    interface OnTimeTaskListener {

        fun onTick(time: Long?)
    }
}
