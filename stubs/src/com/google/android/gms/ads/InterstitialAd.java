// Stand-in for the AdMob SDK's interstitial (com.google.android.gms.ads.InterstitialAd): loads at once, show reports opened and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    static final String TAG = "AdMob";
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never fails here: onAdLoaded follows on the next main-thread turn.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        loading = true;
        main.post(() -> {
            loading = false;
            loaded = true;
            Log.i(TAG, "loaded " + adUnitId);
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Always null here, even after a load.
     */
    public String getMediationAdapterClassName() {
        return null;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        main.post(() -> {
            if (listener == null) return;
            listener.onAdOpened();
            Log.i(TAG, "closed " + adUnitId);
            listener.onAdClosed();
        });
    }
}
