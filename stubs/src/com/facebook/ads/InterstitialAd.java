// Stand-in for the Audience Network SDK's interstitial (com.facebook.ads.InterstitialAd): loads at once, show reports displayed and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Always succeeds on the next main-thread turn and never calls onError, unlike Audience
     * Network, which fetches from the network.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        Log.i(AudienceNetworkAds.TAG, "interstitial loadAd " + placementId);
        main.post(() -> {
            loaded = true;
            Log.i(AudienceNetworkAds.TAG, "interstitial loaded " + placementId);
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Log.i(AudienceNetworkAds.TAG, "interstitial show " + placementId);
        // No ad screen opens; onAdClicked is never called.
        main.post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            Log.i(AudienceNetworkAds.TAG, "interstitial dismissed " + placementId);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
