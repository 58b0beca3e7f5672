// Stand-in for the InMobi SDK's interstitial (com.inmobi.ads.InMobiInterstitial): loads at once, show reports displayed, rewards unlocked and dismissed.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public final class InMobiInterstitial {
    private static final String TAG = "InMobi";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "load " + placementId);
        // Ready at once, with no ad fetched, unlike the SDK.
        main.post(() -> {
            ready = true;
            Log.i(TAG, "loaded " + placementId);
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        Log.i(TAG, "show " + placementId);
        // Dismissed straight away with an empty reward map; the SDK waits for the user.
        main.post(() -> {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            listener.onRewardsUnlocked(this, new HashMap<>());
            Log.i(TAG, "dismissed " + placementId);
            listener.onAdDismissed(this);
        });
    }
}
