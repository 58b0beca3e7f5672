// Stand-in for the Mintegral SDK's reward video handler (com.mbridge.msdk.out.MBRewardVideoHandler): loads at once, show reports shown, completed and closed with the reward.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MBRewardVideoHandler {
    private static final String TAG = "Mintegral";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Activity activity, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "reward load " + unitId);
        // Ready at once, with no video fetched.
        main.post(() -> {
            ready = true;
            Log.i(TAG, "reward loaded " + unitId);
            if (listener == null) return;
            listener.onLoadSuccess(placementId, unitId);
            listener.onVideoLoadSuccess(placementId, unitId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
        if (!ready) {
            if (listener != null) main.post(() -> listener.onShowFail("not ready"));
            return;
        }
        ready = false;
        Log.i(TAG, "reward show " + unitId);
        main.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete(placementId, unitId);
            Log.i(TAG, "reward closed " + unitId);
            // A fixed reward of 1 named reward, whatever rewardId says; the SDK closes only after
            // playback and user action.
            listener.onAdClose(true, "reward", 1);
        });
    }
}
