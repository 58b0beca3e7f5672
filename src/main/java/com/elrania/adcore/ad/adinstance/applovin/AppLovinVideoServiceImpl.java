/*
 * Adapts the AppLovin incentivized interstitial to the base library's video service, turning SDK
 * callbacks into setStatus calls. loadAd calls preload on the object that initSdk creates, so
 * initSdk must come first; playAd reports PLAY_NOT_INIT while that object is null. Playback
 * readiness is asked of the SDK through isAdReadyToDisplay rather than taken from the stored
 * status, and the loaded ad stays inside the SDK object instead of a field here. The user
 * identifier is read from configuration during initSdk.
 */
package com.elrania.adcore.ad.adinstance.applovin;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AppLovinVideoServiceImpl extends AbstractVideoAdInstanceService {

    private String userId;

    private AppLovinIncentivizedInterstitial rewardedAd;


    @Override
    public final void initSdk() {
        Log.i("AppLovinVideoServiceImpl", "init");
        userId = CheckUtils.checkString(configuration.userId);
        AppLovinSdk.initializeSdk(configuration.activity);
        // The object is created from the application context; the activity is supplied separately
        // at show time in playAd.
        rewardedAd = AppLovinIncentivizedInterstitial.create(configuration.activity.getApplicationContext());
        // The identifier is attached only here. A later change to configuration.userId has no effect
        // until initSdk runs again.
        rewardedAd.setUserIdentifier(userId);
    }

    @Override
    public final void loadAd() {
        Log.i("AppLovinVideoServiceImpl", "startLoad");

        // A repeat call while ready sends LOAD_READY again and skips preload.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AppLovinVideoServiceImpl", "startLoad has already loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        // preload reports asynchronously, so the status stays LOAD_START until adReceived or
        // failedToReceiveAd fires.
        rewardedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log.i("AppLovinVideoServiceImpl", "cacheVideo rewarded video loaded.");
                // Success passes loadReadyTag as an extra argument, which the AppLovin
                // interstitial service does not do.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY,AbstractAdInstanceService.loadReadyTag);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.i("AppLovinVideoServiceImpl", "Rewarded video failed to load with error code " + errorCode);
                // The error code reaches the log only; the status carries no detail.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        });

    }

    @Override
    public final void playAd() {
        Log.i("AppLovinVideoServiceImpl", "startPlay");
        if (rewardedAd == null) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // The SDK is asked directly, so the stored status is not consulted; a false answer yields
        // PLAY_IS_NOT_READY.
        if (rewardedAd.isAdReadyToDisplay()) {
            Log.i("AppLovinVideoServiceImpl", "startPlay ad is ready");

            // Reward outcomes are only logged and never become statuses, so this service does not
            // tell callers whether a reward was verified, rejected, over quota or declined.
            final AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                    Log.i("AppLovinVideoServiceImpl", "userRewardVerified");
                }

                @Override
                public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                    Log.i("AppLovinVideoServiceImpl", "userOverQuota");
                }

                @Override
                public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
                    Log.i("AppLovinVideoServiceImpl", "userRewardRejected");
                }

                @Override
                public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                    Log.i("AppLovinVideoServiceImpl", "validationRequestFailed");
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd ad) {
                    Log.i("AppLovinVideoServiceImpl", "userDeclinedToViewAd");
                }
            };

            final AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    Log.i("AppLovinVideoServiceImpl", "Video Started");
                    // Video start maps to IS_PLAYING; the end callback below changes nothing.
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    Log.i("AppLovinVideoServiceImpl", "Video Ended");
                }
            };

            final AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    Log.i("AppLovinVideoServiceImpl", "Ad Displayed");
                    // COMPLETE is set when the ad is displayed, not when the video ends, so it
                    // does not imply the video was fully watched.
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    Log.i("AppLovinVideoServiceImpl", "Ad Dismissed");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            };

            final AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    Log.i("AppLovinVideoServiceImpl", "onClicked");
                    setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            };

            // All four listeners are passed with the show call, so each playAd builds a fresh set.
            rewardedAd.show(configuration.activity, rewardListener, videoListener, displayListener, clickListener);
            // Set right after show is requested rather than from a callback, so it does not
            // confirm that the ad appeared.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            Log.i("AppLovinVideoServiceImpl", "startPlay ad is not ready");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    /**
     * Same tag as the AppLovin interstitial service.
     */
    @Override
    public final String getAdTag() {
        return "AppLovin";
    }

}
