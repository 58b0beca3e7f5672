// Stand-in for the AppLovin SDK's interstitial factory (com.applovin.adview.AppLovinInterstitialAd): the dialog reports shown and hidden.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            AppLovinAdDisplayListener display;
            AppLovinAdVideoPlaybackListener video;

            @Override
            public void showAndRender(final AppLovinAd ad) {
                Log.i(AppLovinSdk.TAG, "showAndRender");
                // Nothing is rendered; shown, full playback and hidden are posted together, while
                // AppLovin reports hidden when the user closes the ad.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (display != null) display.adDisplayed(ad);
                    if (video != null) {
                        video.videoPlaybackBegan(ad);
                        video.videoPlaybackEnded(ad, 100, true);
                    }
                    Log.i(AppLovinSdk.TAG, "hidden");
                    if (display != null) display.adHidden(ad);
                });
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                display = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                video = listener;
            }
        };
    }
}
