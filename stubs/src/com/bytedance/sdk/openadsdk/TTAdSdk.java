// Stand-in for the Pangle SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    static final String TAG = "Pangle";
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * Only logs the app id; no setup happens here.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        Log.i(TAG, "init " + config.getAppId());
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
