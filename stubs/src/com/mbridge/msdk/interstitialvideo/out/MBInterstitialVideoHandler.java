// Stand-in for the Mintegral SDK's interstitial video handler (com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler): loads at once, show reports shown and closed.
package com.mbridge.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MBInterstitialVideoHandler {
    private static final String TAG = "Mintegral";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MBInterstitialVideoHandler(Activity activity, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "interstitial load " + unitId);
        // Ready at once with no video fetched, unlike the SDK, which downloads one.
        main.post(() -> {
            ready = true;
            Log.i(TAG, "interstitial loaded " + unitId);
            if (listener == null) return;
            listener.onLoadSuccess();
            listener.onVideoLoadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            if (listener != null) main.post(() -> listener.onShowFail("not ready"));
            return;
        }
        ready = false;
        Log.i(TAG, "interstitial show " + unitId);
        // Shown, completed and closed at once; the SDK waits for playback and the user.
        main.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            Log.i(TAG, "interstitial closed " + unitId);
            listener.onAdClose();
        });
    }
}
