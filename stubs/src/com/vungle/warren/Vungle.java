// Stand-in for the Vungle SDK (com.vungle.warren.Vungle): init succeeds, every load fills, play reports start, reward and end.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final String TAG = "Vungle";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> LOADED = Collections.synchronizedSet(new HashSet<>());
    private static volatile boolean initialized;
    /** Test hook: while true the network has no ad: loads fail and nothing is ready. */
    public static boolean failLoads;

    public static void init(String appId, Context context, final InitCallback callback) {
        Log.i(TAG, "init " + appId);
        // Always succeeds in this stub, without the network work the Vungle SDK does before it
        // reports success or an error.
        MAIN.post(() -> {
            initialized = true;
            if (callback != null) callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        Log.i(TAG, "loadAd " + placementId);
        MAIN.post(() -> {
            if (failLoads) {
                Log.i(TAG, "load failed " + placementId);
                if (callback != null) callback.onError(placementId, new VungleException(1));
                return;
            }
            LOADED.add(placementId);
            Log.i(TAG, "loaded " + placementId);
            if (callback != null) callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return !failLoads && LOADED.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        // A placement that is not loaded returns silently here, while the Vungle SDK reports such
        // a failure through onError; the config argument is ignored.
        if (!LOADED.remove(placementId)) return;
        Log.i(TAG, "playAd " + placementId);
        MAIN.post(() -> {
            if (callback == null) return;
            callback.onAdStart(placementId);
            callback.onAdRewarded(placementId);
            Log.i(TAG, "ended " + placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
