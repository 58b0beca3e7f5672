// Stand-in for the Tapjoy SDK's entry point (com.tapjoy.Tapjoy): connects at once.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean connected;

    public static void setUserConsent(String consent) {
    }

    /**
     * Gives a fixed string in this stub, unlike the Tapjoy SDK, which reports its real version.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> options, final TJConnectListener listener) {
        Log.i(TAG, "connect");
        // Always succeeds here with no network call, unlike the Tapjoy SDK, which can report
        // onConnectFailure.
        MAIN.post(() -> {
            connected = true;
            if (listener != null) listener.onConnectSuccess();
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
    }
}
