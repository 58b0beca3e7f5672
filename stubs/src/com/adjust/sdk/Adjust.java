// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): attribution answers organic unless a test sets one; events are only logged.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    /** Test hook: the attribution reported instead of organic (reported at once if the SDK already started). */
    public static synchronized void setAttributionForTest(AdjustAttribution testAttribution) {
        attribution = testAttribution;
        if (config != null) report();
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        Log.i(TAG, "onCreate " + adjustConfig.environment);
        config = adjustConfig;
        report();
    }

    private static void report() {
        final AdjustConfig c = config;
        final AdjustAttribution a = attribution != null ? attribution : AdjustAttribution.organic();
        MAIN.post(() -> {
            Log.i(TAG, "attribution " + a.network);
            if (c.attributionChangedListener != null) c.attributionChangedListener.onAttributionChanged(a);
        });
    }

    public static void getGoogleAdId(Context context, final OnDeviceIdsRead listener) {
        // The advertising id always comes back null here, while Adjust reads the device's Google
        // advertising id.
        MAIN.post(() -> listener.onGoogleAdIdRead(null));
    }

    public static String getAdid() {
        return null;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "setPushToken");
    }

    /**
     * Events are only logged here, never sent as Adjust sends them.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken + " " + event.partnerParameters);
    }
}
