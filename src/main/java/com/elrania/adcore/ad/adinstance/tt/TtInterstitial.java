/*
 * Wraps a bytedance openadsdk full-screen video ad as an interstitial. initSdk creates the
 * TTAdNative from the configured context, and loadAd needs it. loadAd builds a one-ad slot from
 * the placement id and loads asynchronously. On success the ad is stored and its interaction
 * listener turns show, click, close and video-complete events into statuses. playAd shows the
 * stored ad once and clears it.
 */
package com.elrania.adcore.ad.adinstance.tt;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class TtInterstitial extends AbstractInterstitialAdInstanceService {
    private TTAdNative adNative;

    /**
     * Set when a load succeeds and cleared by playAd; null means there is nothing to show.
     */
    TTFullScreenVideoAd fullScreenVideoAd;

    @Override
    public final String getAdTag() {
        return "AdConfigLog TtInterstitial";
    }

    @Override
    public final void initSdk() {
        adNative = TTAdSdk.getAdManager().createAdNative(configuration.context);
    }

    @Override
    public final void loadAd() {
        // A call during a load only reports IS_LOADING and starts no second request.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        // The configured placement id is used as the slot code id.
        final String mCodeId = configuration.placementId;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();

        TTAdNative.FullScreenVideoAdListener ttFullScreenVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("AdConfigLog TtInterstitial", "load error : " + code + ", " + message);
                // Any load error becomes LOAD_FAIL with no reason; the SDK code and message are
                // only logged.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d("AdConfigLog TtInterstitial", "onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d("AdConfigLog TtInterstitial", "onNativeExpressAdLoad");
                // Readiness is reported with the base class's loadReadyTag, and the ad is stored
                // right after.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);

                fullScreenVideoAd = ad;

                // The listener is attached at load time, so it is already in place before playAd
                // shows the ad.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    public void onAdShow() {
                        Log.d("AdConfigLog TtInterstitial", "广告展示");
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                    }

                    public void onAdVideoBarClick() {
                        Log.d("AdConfigLog TtInterstitial", "广告被点击");
                        setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                    }

                    public void onAdClose() {
                        Log.d("AdConfigLog TtInterstitial", "广告关闭");
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                    }

                    public void onVideoComplete() {
                        Log.d("AdConfigLog TtInterstitial", "渲染成功");
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                    }

                    // Skipping the video sets no status.
                    @Override
                    public void onSkippedVideo() {

                    }

                });
                ad.getInteractionType();
            }
        };
        adNative.loadFullScreenVideoAd(adSlot, ttFullScreenVideoAdListener);
    }

    @Override
    public final void playAd() {
        // Without a loaded ad this reports not ready. The ad is dropped after showing, so another
        // call needs a new load.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd(configuration.activity);
            fullScreenVideoAd = null;
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        } else {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

}
