// Stand-in for the Audience Network SDK's rewarded video (com.facebook.ads.RewardedVideoAd): loads at once, show reports shown, completed and closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /**
     * Always succeeds on the next main-thread turn and never calls onError, unlike Audience
     * Network, which fetches from the network.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        Log.i(AudienceNetworkAds.TAG, "rewarded loadAd " + placementId);
        main.post(() -> {
            loaded = true;
            Log.i(AudienceNetworkAds.TAG, "rewarded loaded " + placementId);
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Log.i(AudienceNetworkAds.TAG, "rewarded show " + placementId);
        // No video screen opens; onAdClicked is never called.
        main.post(() -> {
            if (listener == null) return;
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            Log.i(AudienceNetworkAds.TAG, "rewarded closed " + placementId);
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }
}
