// Stand-in for the InMobi SDK's entry point (com.inmobi.sdk.InMobiSdk).
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void init(Context context, String accountId, JSONObject consent) {
        Log.i("InMobi", "init " + accountId);
    }

    /**
     * Level is ignored here, unlike in the SDK.
     */
    public static void setLogLevel(LogLevel level) {
    }
}
