// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds): each id the app asks for through initialize (its game id, or the
// placement it loads) becomes a ready placement, reported to every listener; show reports started and finished.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {
    private static final String TAG = "UnityAds";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<>());
    private static final Set<IUnityAdsListener> LISTENERS = new CopyOnWriteArraySet<>();
    private static boolean initialized;
    /** Test hook: while true the network has no ad: nothing becomes ready. */
    public static boolean failLoads;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    public static void initialize(Activity activity, final String id, IUnityAdsListener l, boolean testMode) {
        Log.i(TAG, "initialize " + id);
        initialized = true;
        if (l != null) LISTENERS.add(l);
        ready(id);
    }

    private static void ready(final String placementId) {
        MAIN.post(() -> {
            if (failLoads) {
                Log.i(TAG, "no fill " + placementId);
                return;
            }
            READY.add(placementId);
            Log.i(TAG, "ready " + placementId);
            for (IUnityAdsListener l : LISTENERS) l.onUnityAdsReady(placementId);
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!READY.remove(placementId)) {
            for (IUnityAdsListener l : LISTENERS) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready " + placementId);
            return;
        }
        Log.i(TAG, "show " + placementId);
        MAIN.post(() -> {
            for (IUnityAdsListener l : LISTENERS) l.onUnityAdsStart(placementId);
            Log.i(TAG, "finished " + placementId);
            for (IUnityAdsListener l : LISTENERS) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
