// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds): the id given to initialize becomes a ready placement; show reports started and finished.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    private static final String TAG = "UnityAds";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<>());
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    public static void initialize(Activity activity, final String id, IUnityAdsListener l, boolean testMode) {
        Log.i(TAG, "initialize " + id);
        initialized = true;
        listener = l;
        ready(id);
    }

    private static void ready(final String placementId) {
        MAIN.post(() -> {
            READY.add(placementId);
            Log.i(TAG, "ready " + placementId);
            if (listener != null) listener.onUnityAdsReady(placementId);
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
            if (listener != null) listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready " + placementId);
            return;
        }
        Log.i(TAG, "show " + placementId);
        MAIN.post(() -> {
            if (listener == null) return;
            listener.onUnityAdsStart(placementId);
            Log.i(TAG, "finished " + placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
