/*
 * Static entry point that returns the shared TaskImpl and PageImpl singletons and exposes
 * PageImpl's current top activity.
 */
package me.vd.android.lib_router

import android.app.Activity
import me.vd.android.lib_router.page.PageImpl
import me.vd.android.lib_router.task.TaskImpl

class Router {
    companion object {

        fun task(): TaskImpl {
            return TaskImpl.INSTANCE
        }

        fun page(): PageImpl {
            return PageImpl.INSTANCE
        }
        val topActivity: Activity? get() = PageImpl.INSTANCE.topActivity
    }
}
