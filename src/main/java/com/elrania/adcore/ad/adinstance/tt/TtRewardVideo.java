/*
 * Wraps a bytedance openadsdk reward video ad as a video ad instance. initSdk creates the
 * TTAdNative from the configured context, and loadAd needs it. loadAd requests an ad for the
 * configured placement id with fixed slot settings, stores the loaded ad and attaches a listener
 * that turns show, click, close and completion into statuses. playAd shows the stored ad once and
 * then drops it, so each show needs a new load.
 */
package com.elrania.adcore.ad.adinstance.tt;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class TtRewardVideo extends AbstractVideoAdInstanceService {
    private TTAdNative adNative;

    /**
     * Set when a load succeeds and cleared when playAd shows it; null means nothing is loaded.
     */
    TTRewardVideoAd rewardVideoAd;

    @Override
    public final String getAdTag() {
        return "AdConfigLog TtVideo";
    }

    @Override
    public final void initSdk() {
        adNative = TTAdSdk.getAdManager().createAdNative(configuration.context);
    }

    @Override
    public final void loadAd() {
        // Same in-progress guard as the interstitial: a call during a load only reports
        // IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        final String mCodeId = this.configuration.placementId;
        // The slot asks for 2 ads at 1080 by 1920 in vertical orientation, with a reward amount of
        // 3 under the given reward name.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        TTAdNative.RewardVideoAdListener ttRewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("AdConfigLog TtVideo", "onError: " + code + ", " + message);
                // Any load error becomes LOAD_FAIL with no reason; the code and message are only
                // logged.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d("AdConfigLog TtVideo", "onFullScreenVideoAdLoad");
                // Readiness is reported without the loadReadyTag reason that the interstitials
                // pass.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);

                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("AdConfigLog TtVideo", "FullVideoAd show");

                        setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("AdConfigLog TtVideo", "FullVideoAd bar click");
                        setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("AdConfigLog TtVideo", "FullVideoAd close");
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("AdConfigLog TtVideo", "FullVideoAd complete");
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                    }

                    // Video errors and reward verification set no status. Completion is reported
                    // only through onVideoComplete.
                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Skipping the video is only logged.
                        Log.d("AdConfigLog TtVideo", "FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("AdConfigLog TtVideo", "FullVideoAd video cached");
            }
        };
        adNative.loadRewardVideoAd(adSlot, ttRewardVideoAdListener);
    }

    @Override
    public final void playAd() {
        // Without a loaded ad this reports not ready.
        if (rewardVideoAd != null) {
            // Here PLAY_START is set before the ad is shown, whereas TtInterstitial sets it after.
            // The ad is shown under the custom scene with the name scenes_test, then the field is
            // cleared so that each load gives at most one show.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            rewardVideoAd.showRewardVideoAd(configuration.activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            rewardVideoAd = null;
        } else {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

}
