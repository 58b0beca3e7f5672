/*
 * Holds one process-wide set of executors: a single-thread disk executor, a three-thread network
 * pool, and an executor that posts to the main Looper. getOrCreate builds the set on its first
 * call and returns the same instance on later calls.
 */
package me.tz.gpbilling.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors private constructor(
    val diskIO: Executor,
    private val networkIO: Executor,
    val mainThread: Executor
) {

    class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // post always queues the Runnable for a later main-loop pass, even when the caller is
            // already on the main thread.
            handler.post(command)
        }
    }

    companion object {
        private var instance: AppExecutors? = null

        fun getOrCreate(): AppExecutors {
            if (instance == null) {
                val diskIO = Executors.newSingleThreadExecutor()
                val networkIO = Executors.newFixedThreadPool(3)
                val mainThread = MainThreadExecutor()
                instance = AppExecutors(diskIO, networkIO, mainThread)
            }
            return instance!!
        }
    }
}
