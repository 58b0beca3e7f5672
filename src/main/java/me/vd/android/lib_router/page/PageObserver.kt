/*
 * Keeps the last created or resumed activity that is still alive. It gets these events only once
 * registered with an Application.
 */
package me.vd.android.lib_router.page

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the activity most recently resumed (or created) that is still alive.
 */
class PageObserver : Application.ActivityLifecycleCallbacks {

    var topActivity: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Set on create as well, so an activity counts as on top before its first resume.
        topActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        topActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only for the same instance; the activity left below counts again only once it
        // resumes.
        if (topActivity === activity) topActivity = null
    }
}
