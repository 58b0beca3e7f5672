/*
 * Turns InMobi interstitial callbacks for the video ad into status changes on the owning
 * InmobiVideoServiceImpl, logging each one. Load success with a ready ad and load failure drive
 * the loading states. Click, display, rewards unlocked and dismissal drive the playing states.
 * Display and rewards both set PLAY_COMPLETE, so one showing can report completion twice before
 * CLOSED. Receive, will-display, display-failed and left-application only log.
 */
package com.elrania.adcore.ad.adinstance.inmobi;

import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

class InmobiVideoEventListener extends InterstitialAdEventListener {
     /**
      * Owning service; fixed at construction, and each status change here goes through its
      * setStatus.
      */
     final InmobiVideoServiceImpl service;

    InmobiVideoEventListener(InmobiVideoServiceImpl service) {
        this.service = service;
    }

    @Override
    public final void onAdLoadSucceeded(InMobiInterstitial interstitial) {
        super.onAdLoadSucceeded(interstitial);
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdLoadSuccessful");
        // A success callback whose interstitial is not ready sets nothing. The service stays at
        // LOAD_START, so later loadAd calls keep returning through the loading branch.
        if (interstitial.isReady()) {
            service.setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else
            Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdLoadSuccessful inMobiInterstitial not ready");
    }

    @Override
    public final void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
        super.onAdLoadFailed(interstitial, status);
        // Needs a non-null status, since getMessage() is called on it.
        Log.d("AdConfigLog InmobiVideoServiceImpl", "Unable to load interstitial ad (error message: " + status.getMessage());
        service.setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
    }

    @Override
    public final void onAdReceived(InMobiInterstitial interstitial) {
        super.onAdReceived(interstitial);
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdReceived");
    }

    @Override
    public final void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
        super.onAdClicked(interstitial, params);
        // params must be non-null for size().
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdClicked " + params.size());
        Log.i("AdConfigLog InmobiVideoServiceImpl", "onClicked");
        // CLICK_AD replaces the current play status. Only a later display, reward or dismissal
        // callback moves it on.
        service.setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
    }

    @Override
    public final void onAdWillDisplay(InMobiInterstitial interstitial) {
        super.onAdWillDisplay(interstitial);
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdWillDisplay " + interstitial);
    }

    @Override
    public final void onAdDisplayed(InMobiInterstitial interstitial) {
        super.onAdDisplayed(interstitial);
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdDisplayed " + interstitial);
        // Unlike the interstitial listener, no PLAYING status is set first; display alone counts
        // as completion here.
        service.setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
    }

    @Override
    public final void onAdDisplayFailed(InMobiInterstitial interstitial) {
        super.onAdDisplayFailed(interstitial);
        // Only logs: the status stays as playAd set it, usually PLAY_START.
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdDisplayFailed FAILED");
    }

    @Override
    public final void onAdDismissed(InMobiInterstitial interstitial) {
        super.onAdDismissed(interstitial);
        // Dismissal closes the video whether or not a reward was reached.
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onAdDismissed " + interstitial);
        // Sets CLOSED even after COMPLETE, so the service always ends a shown ad at CLOSED and a
        // new loadAd is needed before the next play.
        service.setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
    }

    @Override
    public final void onUserLeftApplication(InMobiInterstitial interstitial) {
        super.onUserLeftApplication(interstitial);
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onUserWillLeaveApplication " + interstitial);
    }

    @Override
    public final void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
        super.onRewardsUnlocked(interstitial, rewards);
        Log.d("AdConfigLog InmobiVideoServiceImpl", "onRewardsUnlocked " + rewards.size());
        // A reward marks the video complete; onAdDismissed closes it. size() above needs a
        // non-null map.
        service.setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
    }
}
