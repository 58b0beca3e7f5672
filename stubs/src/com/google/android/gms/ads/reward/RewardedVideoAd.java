// Stand-in for the AdMob SDK's rewarded video (com.google.android.gms.ads.reward.RewardedVideoAd): loads at once, show reports opened, rewarded and closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String TAG = "AdMob";
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    /** Test hook: while true the network has no ad: loads fail and nothing is ready. */
    public static boolean failLoads;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded && !failLoads;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Log.i(TAG, "rewarded loadAd " + adUnitId);
        main.post(() -> {
            if (failLoads) {
                Log.i(TAG, "rewarded failed " + adUnitId);
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(3);
                return;
            }
            loaded = true;
            Log.i(TAG, "rewarded loaded " + adUnitId);
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i(TAG, "rewarded show");
        // onRewardedVideoAdLeftApplication is never called, and the reward is fixed at 1 of type
        // reward.
        main.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
            Log.i(TAG, "rewarded closed");
            listener.onRewardedVideoAdClosed();
        });
    }

    /**
     * Empty here, unlike AdMob, which resumes the ad.
     */
    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }

    /**
     * Always null here, even after a load.
     */
    public String getMediationAdapterClassName() {
        return null;
    }
}
