// Stand-in for the MoPub SDK's interstitial (com.mopub.mobileads.MoPubInterstitial): loads at once, show reports shown and dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    private static final String TAG = "MoPub";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Keywords are dropped here; the SDK sends them with the ad request.
     */
    public void setKeywords(String keywords) {
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        Log.i(TAG, "interstitial load " + adUnitId);
        main.post(() -> {
            ready = true;
            Log.i(TAG, "interstitial loaded " + adUnitId);
            if (listener != null) listener.onInterstitialLoaded(this);
        });
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        Log.i(TAG, "interstitial show " + adUnitId);
        // Dismissed at once after shown; the SDK waits for the user to close the ad.
        main.post(() -> {
            if (listener == null) return;
            listener.onInterstitialShown(this);
            Log.i(TAG, "interstitial dismissed " + adUnitId);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
