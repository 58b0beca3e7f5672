// Stands in for the joybar LifecycleListener library (JitPack only): callbacks a LifecycleManager sends from an activity's lifecycle.
package com.lifecycle.joybar.lifecyclelistener.interfaces;

public interface LifecycleListener {
    /** The activity started. */
    void prepare();

    /** The activity resumed. */
    void resume();

    /** The activity paused. */
    void pause();

    /** The activity was destroyed; the listener is dropped afterwards. */
    void release();
}
