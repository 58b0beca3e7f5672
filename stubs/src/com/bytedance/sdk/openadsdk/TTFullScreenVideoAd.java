// Stand-in for the Pangle SDK's full-screen video (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd): show reports shown, completed and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Fixed at 0 here, not the ad's type.
     */
    public int getInteractionType() {
        return 0;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Log.i(TTAdSdk.TAG, "showFullScreenVideoAd");
        // No video appears; skip and bar-click callbacks never fire.
        TTAdNative.MAIN.post(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            Log.i(TTAdSdk.TAG, "closed");
            listener.onAdClose();
        });
    }
}
