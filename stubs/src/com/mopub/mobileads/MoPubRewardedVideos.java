// Stand-in for the MoPub SDK's rewarded videos (com.mopub.mobileads.MoPubRewardedVideos): loads at once, show reports started, completed with a reward and closed.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final String TAG = "MoPub";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<>());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return READY.contains(adUnitId);
    }

    /**
     * Params are ignored and no ad is fetched, unlike the SDK.
     */
    public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters params) {
        Log.i(TAG, "rewarded load " + adUnitId);
        MAIN.post(() -> {
            READY.add(adUnitId);
            Log.i(TAG, "rewarded loaded " + adUnitId);
            if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!READY.remove(adUnitId)) return;
        Log.i(TAG, "rewarded show " + adUnitId);
        MAIN.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoStarted(adUnitId);
            // A fixed reward, then closed at once, without playback or user action.
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("reward", 1));
            Log.i(TAG, "rewarded closed " + adUnitId);
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
