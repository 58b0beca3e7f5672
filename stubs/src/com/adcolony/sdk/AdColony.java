// Stand-in for the AdColony SDK (com.adcolony.sdk.AdColony): fills every request and plays at once.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColony {
    static final String TAG = "AdColony";
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        Log.i(TAG, "configure " + appId);
        return true;
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return configure(activity, appId, zoneIds);
    }

    /**
     * Every request is filled on the next main-thread turn in this stub; the AdColony SDK fetches
     * an ad over the network and can call onRequestNotFilled instead.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        Log.i(TAG, "requestInterstitial " + zoneId);
        MAIN.post(() -> {
            Log.i(TAG, "loaded " + zoneId);
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }
}
