// Stands in for the joybar LifecycleListener library (JitPack only): forwards an activity's lifecycle to registered listeners.
package com.lifecycle.joybar.lifecyclelistener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.lifecycle.joybar.lifecyclelistener.interfaces.LifecycleListener;

public class LifecycleManager {
    private final String tag;

    public LifecycleManager(String tag) {
        this.tag = tag;
    }

    /** From now on the listener hears the activity's start, resume, pause and destroy. */
    public void register(final Activity activity, final LifecycleListener listener) {
        if (activity == null || listener == null) throw new NullPointerException("activity and listener must not be null");
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) { if (a == activity) listener.prepare(); }
            @Override public void onActivityResumed(Activity a) { if (a == activity) listener.resume(); }
            @Override public void onActivityPaused(Activity a) { if (a == activity) listener.pause(); }
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                if (a != activity) return;
                app.unregisterActivityLifecycleCallbacks(this);
                Log.d(tag, "released with " + a.getClass().getSimpleName());
                listener.release();
            }
        });
    }
}
