/*
 * Runs an AdColony rewarded zone for the base video service. initSdk configures AdColony with app
 * options that carry the user id, builds ad options with both dialogs off and registers a reward
 * listener that only logs. Every request shares one listener field, which stores the filled ad and
 * maps callbacks to statuses. Unlike the interstitial variant, loadAd and playAd decide from the
 * status held by the base class (getAdStatus) rather than from the ad object, so a request already
 * in flight is not repeated.
 */
package com.elrania.adcore.ad.adinstance.adcolony;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdColonyVideoServiceImpl extends AbstractVideoAdInstanceService {
    private boolean sdkConfigured = false;
    private Activity activity;
    /**
     * Ad delivered by onRequestFilled; playAd uses it only while the status reads LOAD_READY.
     */
    private AdColonyInterstitial interstitial;
    /**
     * Built in initSdk and used for every request, including the re-request on expiry.
     */
    private AdColonyAdOptions adOptions;
    private String placementId;
    private String userId;

    @Override
    public void initSdk() {
        Log.i(getAdTag(), "init");

        try {
            activity = CheckUtils.checkNotNull(configuration.activity);
            // user_id is required. A null id lands in the catch and leaves sdkConfigured false.
            userId = CheckUtils.checkNotNull(configuration.userId);
            AdColonyAppOptions app_options = new AdColonyAppOptions();
            // The id is passed to the SDK under the app option key "user_id".
            app_options.setOption("user_id", userId);
            adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
            AdColony.configure(activity, app_options, configuration.appKey, configuration.adPlacementId);
            placementId = configuration.adPlacementId;
            Log.i(getAdTag(), " PlacementId = " + configuration.adPlacementId);

            // Registered on AdColony as a whole rather than per ad; it logs the amount and changes
            // no status.
            AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward reward) {
                    Log.i(getAdTag(), "onReward reward" + reward.getRewardAmount());
                }
            });

            sdkConfigured = true;

        } catch (Exception e) {
            e.printStackTrace();
            sdkConfigured = false;
        }

    }


    /**
     * Created once with the service and reused by every request; its callbacks read configuration
     * and adOptions when they fire, not when the listener was made.
     */
    AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(final AdColonyInterstitial ad) {
            interstitial = ad;
            Log.i(getAdTag(), "onRequestFilled");
            // Only a real fill passes loadReadyTag; the ready re-report in loadAd uses the
            // one-argument form.
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.i(getAdTag(), "onRequestNotFilled");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            Log.i(getAdTag(), "onOpened");
            // Opening reports playing and then complete at once; closed follows from onClosed.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);

        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            Log.i(getAdTag(), "onClosed");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // Re-requests with this same listener and options, so the new fill replaces
            // interstitial.
            AdColony.requestInterstitial(configuration.adPlacementId, this, adOptions);
            Log.i(getAdTag(), "onExpiring");
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            Log.i(getAdTag(), "onLeftApplication");
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            Log.i(getAdTag(), "onClicked");
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

    };

    @Override
    public void loadAd() {
        if (!sdkConfigured) {
            return;
        }


        // A second call while a request is in flight issues no request; for example, status
        // LOAD_START becomes IS_LOADING and the method returns.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
                /* 正在加载中 */

            Log.i(getAdTag(), "startLoad is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }

        // Readiness comes from the stored status alone; whether the ad has expired is not checked
        // here.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(getAdTag(), "startLoad load is ready");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        Log.i(getAdTag(), "startLoad start load");
        try {

            // placementId is non-null here, because sdkConfigured is only set after it is assigned.
            if (!placementId.equals(configuration.adPlacementId)) {
                Log.i(getAdTag(), "update PlacementId = " + configuration.adPlacementId);
                // Re-running initSdk reconfigures AdColony, rebuilds adOptions and registers the
                // reward listener again.
                initSdk();
            }

            // The status is set before the request so that a loadAd call arriving before the fill
            // hits the in-flight guard above.
            setStatus(EnumAdStatus.AD_STATUS_LOAD_START);

            AdColony.requestInterstitial(configuration.adPlacementId, listener, adOptions);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @Override
    public void playAd() {
        if (!sdkConfigured) {
            return;
        }
        Log.i(getAdTag(), "startPlay");
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(getAdTag(), "startPlay has loaded,start play");
            // show() reports whether the ad could be shown; false is reported as not ready rather
            // than as a play start.
            if (interstitial.show()) {
                setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            } else {
                Log.i(getAdTag(), "startPlay show failed, not play");
                setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            }

        } else {
            Log.i(getAdTag(), "startPlay has not loaded, not play");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public String getAdTag() {
        return "AdConfigLog " + "AdColonyVideo";
    }
}
