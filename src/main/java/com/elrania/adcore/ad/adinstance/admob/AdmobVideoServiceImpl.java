/*
 * Serves Google Mobile Ads rewarded video through the base video service. initSdk registers this
 * service with a LifecycleManager for the activity, takes the rewarded instance from MobileAds and
 * attaches AdRewardedVideoAdListener. loadAd checks the stored status to spot a request in flight,
 * and the SDK's isLoaded to spot a finished one. playAd shows the ad only once it has loaded.
 * prepare and release forward resume and destroy to the ad for the activity, and a granted reward
 * is handed on by replacing configuration.extraParams.
 */
package com.elrania.adcore.ad.adinstance.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lifecycle.joybar.lifecyclelistener.LifecycleManager;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import java.util.HashMap;
import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdmobVideoServiceImpl extends AbstractVideoAdInstanceService {
    private static final String TAG = "AdConfigLog AdmobVideoServiceImpl";

    private Activity activity;
    /**
     * Built anew on every initSdk call, tagged with getAdTag.
     */
    private LifecycleManager lifecycleManager;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Checked for null in initSdk; each load reads the unit id from configuration instead.
     */
    private String adUnitId;
    private String placementId;

    @Override
    public void initSdk() {
        activity = CheckUtils.checkNotNull(configuration.activity, "admob  rewarded activity cannot be null");
        adUnitId = CheckUtils.checkNotNull(configuration.adPlacementId, "admob  rewarded adUnitId cannot be null");
        lifecycleManager = new LifecycleManager(getAdTag());
        try {
            // A registration failure is only logged, and initialisation goes on without the
            // lifecycle registration.
            lifecycleManager.register(activity, this);
        } catch (Exception e) {
            Log.e(TAG, "e = " + e.getMessage());
        }

        // The rewarded instance comes from MobileAds for the context, and the listener is set on
        // it again on every init.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new AdRewardedVideoAdListener());
        placementId = configuration.adPlacementId;
        Log.i(getAdTag(), " Key = " + configuration.appKey);
        Log.i(getAdTag(), " PlacementId = " + configuration.adPlacementId);
    }


    @Override
    public void loadAd() {
        if (rewardedVideoAd == null) {
            Log.i(TAG, "admob rewarded null == mInterstitialAd");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // In-flight detection relies on the stored status, since the check below only covers
        // finished loads; for example, LOAD_START becomes IS_LOADING and no second request is
        // sent.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(TAG, "admob rewarded is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }


        if (rewardedVideoAd.isLoaded()) {
            Log.i(TAG, "admob rewarded is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // Re-running initSdk also creates a new LifecycleManager and registers with the activity
        // again.
        if (!placementId.equals(configuration.adPlacementId)) {
            Log.i(getAdTag(), "update PlacementId = " + configuration.adPlacementId);
            initSdk();
        }

        Log.i(TAG, "Admob rewarded start load");
        Log.i(TAG, "admob adPlacementId =" + configuration.adPlacementId);
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The unit id goes with each load call and is taken from the current configuration.
        rewardedVideoAd.loadAd(configuration.adPlacementId, adRequest);
    }

    @Override
    public void playAd() {
        if (rewardedVideoAd == null) {
            Log.i(TAG, "Admob rewarded mRewardedVideoAd == null");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        if (!rewardedVideoAd.isLoaded()) {
            Log.i(TAG, "Admob rewarded is not ready");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            Log.i(TAG, "Admob rewarded start show");
            rewardedVideoAd.show();
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
    }

    @Override
    public void prepare() {
        // Needs initSdk to have run, since rewardedVideoAd is dereferenced without a null check;
        // the base class step runs before the SDK resume.
        super.prepare();
        rewardedVideoAd.resume(activity);
    }


    @Override
    public void release() {
        super.release();
        // Destroys the ad for the stored activity after the base class release, with the same
        // dependency on initSdk.
        rewardedVideoAd.destroy(activity);
    }

    @Override
    public String getAdTag() {
        return "AdConfigLog " + TAG;
    }


    /**
     * Maps rewarded-video callbacks onto statuses; unlike the interstitial services, opening
     * reports only playing, and complete waits for onRewardedVideoCompleted.
     */
    class AdRewardedVideoAdListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoAdLoaded() {

            Log.i(TAG, "admob  rewarded  onRewardedVideoAdLoaded : " + rewardedVideoAd.getMediationAdapterClassName());
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);

        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.i(TAG, "admob  rewarded  onRewardedVideoAdOpened");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);

        }

        @Override
        public void onRewardedVideoStarted() {
            Log.i(TAG, "admob  rewarded  onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.i(TAG, "admob  rewarded  onRewardedVideoAdClosed");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.i(TAG, "admob  rewarded  onRewarded=" + rewardItem.getAmount());
            // A new map replaces configuration.extraParams, so any earlier extras are dropped; the
            // reward changes no status and the amount is only logged.
            Map<String, Object> map = new HashMap<>();
            map.put("need_reward", Boolean.TRUE);
            configuration.extraParams = map;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.i(TAG, "admob  rewarded  rewarded  onRewardedVideoAdLeftApplication");
            // Leaving the application during the ad is reported as a click.
            Log.i(TAG, "onClicked");
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Log.i(TAG, "admob  rewarded  onRewardedVideoAdFailedToLoad,i=" + i);
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onRewardedVideoCompleted() {

            Log.i(TAG, "admob  rewarded  onRewardedVideoCompleted");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }
    }

}
