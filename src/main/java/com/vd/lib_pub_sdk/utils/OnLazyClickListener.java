package com.vd.lib_pub_sdk.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within 500 ms of the last one it let through.
 */
public interface OnLazyClickListener extends View.OnClickListener {

    long INTERVAL_MS = 500;
    long[] LAST_CLICK = {-INTERVAL_MS};

    void onLazyClick(View v);

    @Override
    default void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - LAST_CLICK[0] < INTERVAL_MS) return;
        LAST_CLICK[0] = now;
        onLazyClick(v);
    }
}
