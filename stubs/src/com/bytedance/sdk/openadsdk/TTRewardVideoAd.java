// Stand-in for the Pangle SDK's rewarded video (com.bytedance.sdk.openadsdk.TTRewardVideoAd): show reports shown, completed, rewarded and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneName) {
        Log.i(TTAdSdk.TAG, "showRewardVideoAd");
        TTAdNative.MAIN.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            // Always verified with a fixed amount of 1 named reward, ignoring the slot's reward
            // name and amount.
            listener.onRewardVerify(true, 1, "reward");
            Log.i(TTAdSdk.TAG, "closed");
            listener.onAdClose();
        });
    }
}
