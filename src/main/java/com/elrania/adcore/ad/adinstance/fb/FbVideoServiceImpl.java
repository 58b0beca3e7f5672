/*
 * Drives the Facebook ads SDK rewarded video through the base library's video service, turning SDK
 * callbacks into setStatus calls. initSdk creates the ad for configuration.placementId. Unlike the
 * interstitial service, this class does not remember the id, so a changed placement takes effect
 * only if initSdk runs again. loadAd fetches directly on the calling thread, and playAd shows only
 * after the SDK reports the ad loaded.
 */
package com.elrania.adcore.ad.adinstance.fb;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class FbVideoServiceImpl extends AbstractVideoAdInstanceService {

    private RewardedVideoAd rewardedAd;


    @Override
    public final void initSdk() {
        rewardedAd = new RewardedVideoAd(configuration.activity, configuration.placementId);
    }

    @Override
    public final void loadAd() {
        if (null == rewardedAd) {
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl null == mInterstitialAd");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // A request already in flight is reported as IS_LOADING instead of starting a second
        // loadAd.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl is Loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }

        // When the SDK already has an ad, LOAD_READY is sent again without the loadReadyTag that
        // onAdLoaded passes.
        if(rewardedAd.isAdLoaded()){
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // Each load attaches a new FbVideoAdListener. LOAD_START arms the timeout until onAdLoaded
        // or onError arrives.
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        rewardedAd.loadAd(rewardedAd.buildLoadAdConfig().withAdListener(new FbVideoAdListener()).build());
        Log.i("FbVideoServiceImpl", "FbVideoServiceImpl start load");
    }

    @Override
    public final void playAd() {
        if(null == rewardedAd){
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        // Readiness comes from the SDK, not from the stored status.
        if (!rewardedAd.isAdLoaded()) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }

        if (null != rewardedAd && rewardedAd.isAdLoaded()) {
            rewardedAd.show();
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
        else {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }


    @Override
    public final String getAdTag() {
        return "FbVideoServiceImpl";
    }

    class FbVideoAdListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoCompleted() {
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl onRewardedVideoCompleted");
            // Here COMPLETE follows the end of the video, whereas the Facebook interstitial sets
            // it on display.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onRewardedVideoClosed() {
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl onRewardedVideoClosed");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl onError " + adError.getErrorMessage());
            // Any error, including one raised after a show, is reported as LOAD_FAIL.
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl onAdLoaded");
            // Only this path passes loadReadyTag; the already-loaded branch in loadAd does not.
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY,AbstractAdInstanceService.loadReadyTag);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.i("FbVideoServiceImpl", "onClicked");
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The impression callback is the only source of IS_PLAYING here; PLAY_START is set by
            // playAd itself.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            Log.i("FbVideoServiceImpl", "FbVideoServiceImpl onLoggingImpression");
        }
    }
}
