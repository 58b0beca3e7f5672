// Stand-in for the AppLovin SDK's ad service (com.applovin.sdk.AppLovinAdService): every request is filled.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        Log.i(AppLovinSdk.TAG, "loadNextAd");
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(AppLovinSdk.TAG, "loaded");
            listener.adReceived(new AppLovinAd() {
            });
        });
    }
}
