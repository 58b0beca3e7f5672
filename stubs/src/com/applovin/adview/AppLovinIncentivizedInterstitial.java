// Stand-in for the AppLovin SDK's rewarded ad (com.applovin.adview.AppLovinIncentivizedInterstitial): preload fills, show reports shown, rewarded and hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void setUserIdentifier(String userId) {
    }

    public void preload(final AppLovinAdLoadListener listener) {
        Log.i(AppLovinSdk.TAG, "rewarded preload");
        // Preload always succeeds on the next main-thread turn, while AppLovin loads over the
        // network and can call failedToReceiveAd.
        main.post(() -> {
            ad = new AppLovinAd() {
            };
            Log.i(AppLovinSdk.TAG, "rewarded loaded");
            if (listener != null) listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener reward, final AppLovinAdVideoPlaybackListener video,
                     final AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        final AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        Log.i(AppLovinSdk.TAG, "rewarded show");
        main.post(() -> {
            if (display != null) display.adDisplayed(shown);
            if (video != null) video.videoPlaybackBegan(shown);
            // Playback is always reported as 100 percent and fully watched, and the reward always
            // verified, with no video shown.
            if (video != null) video.videoPlaybackEnded(shown, 100, true);
            if (reward != null) reward.userRewardVerified(shown, new HashMap<>());
            Log.i(AppLovinSdk.TAG, "rewarded hidden");
            if (display != null) display.adHidden(shown);
        });
    }
}
