// Stand-in for the Mintegral SDK's logger (com.mbridge.msdk.foundation.tools.LogUtil).
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
