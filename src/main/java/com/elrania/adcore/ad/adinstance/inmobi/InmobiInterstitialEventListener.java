/*
 * Turns InMobi interstitial SDK callbacks into status changes on the owning
 * InmobiInterstitialServiceImpl, logging each event. That service's status is the only state
 * shared between them. Load success, load failure, click, display and dismissal each move that
 * status. Receive, will-display, display-failed, left-application and rewards callbacks only log.
 */
package com.elrania.adcore.ad.adinstance.inmobi;

import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

class InmobiInterstitialEventListener extends InterstitialAdEventListener {
     /**
      * Owning service; set once in the constructor, and every status change below goes through its
      * setStatus.
      */
     final InmobiInterstitialServiceImpl service;

    InmobiInterstitialEventListener(InmobiInterstitialServiceImpl service) {
        this.service = service;
    }

    @Override
    public final void onAdLoadSucceeded(InMobiInterstitial interstitial) {
        super.onAdLoadSucceeded(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onAdLoadSuccessful");
        // When the SDK reports success but isReady() is false, no status is set. The service then
        // keeps the LOAD_START that loadAd left, so later loadAd calls take the still-loading
        // branch instead of calling load() again.
        if (interstitial.isReady()) {
            service.setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else Log.d("AdConfigLog InmobiInterstitial", "onAdLoadSuccessful inMobiInterstitial not ready");
    }

    @Override
    public final void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
        super.onAdLoadFailed(interstitial, status);
        // status.getMessage() needs a non-null status object from the SDK.
        Log.d("AdConfigLog InmobiInterstitial", "Unable to load interstitial ad (error message: " + status.getMessage());
        service.setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
    }

    @Override
    public final void onAdReceived(InMobiInterstitial interstitial) {
        super.onAdReceived(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onAdReceived");
    }

    @Override
    public final void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
        super.onAdClicked(interstitial, params);
        // params.size() needs a non-null map.
        Log.d("AdConfigLog InmobiInterstitial", "onAdClicked " + params.size());
        Log.i("AdConfigLog InmobiInterstitial", "onClicked");
        service.setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
    }

    @Override
    public final void onAdWillDisplay(InMobiInterstitial interstitial) {
        super.onAdWillDisplay(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onAdWillDisplay " + interstitial);
    }

    @Override
    public final void onAdDisplayed(InMobiInterstitial interstitial) {
        super.onAdDisplayed(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onAdDisplayed " + interstitial);
        // Both statuses are set back to back when the ad shows. Listeners of the service see
        // PLAYING and then COMPLETE at once, with no wait for the user.
        service.setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        service.setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
    }

    @Override
    public final void onAdDisplayFailed(InMobiInterstitial interstitial) {
        super.onAdDisplayFailed(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onAdDisplayFailed FAILED");
    }

    @Override
    public final void onAdDismissed(InMobiInterstitial interstitial) {
        super.onAdDismissed(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onAdDismissed " + interstitial);
        // CLOSED leaves the load-ready state behind, so the next loadAd falls through to a fresh
        // load() on the same interstitial.
        service.setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
    }

    @Override
    public final void onUserLeftApplication(InMobiInterstitial interstitial) {
        super.onUserLeftApplication(interstitial);
        Log.d("AdConfigLog InmobiInterstitial", "onUserWillLeaveApplication " + interstitial);
    }

    @Override
    public final void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
        super.onRewardsUnlocked(interstitial, rewards);
        Log.d("AdConfigLog InmobiInterstitial", "onRewardsUnlocked " + rewards.size());
    }
}
