/*
 * Wraps one AdColony interstitial zone behind the base interstitial service. initSdk configures
 * the SDK with the app key and placement and records whether that worked. loadAd requests an ad
 * through a listener that stores the filled ad and turns each SDK callback into an EnumAdStatus
 * through setStatus. playAd shows the stored ad if it has not expired. Both loadAd and playAd
 * return without any status change until initSdk has succeeded, and a placement change between
 * loads reconfigures the SDK before the next request.
 */
package com.elrania.adcore.ad.adinstance.adcolony;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdColonyInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {

    private Activity activity;
    /**
     * Set true only after configure and the placementId assignment both finish; while false,
     * loadAd and playAd do nothing.
     */
    private boolean sdkConfigured = false;
    /**
     * Last ad delivered by onRequestFilled; stays null until a request fills.
     */
    AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener listener;
    /**
     * Placement the SDK was last configured with, compared against the configuration on each load.
     */
    private String placementId;


    @Override
    public void initSdk() {

        try {
            // Any exception from here on, from the activity check or from configure, is caught
            // below and leaves sdkConfigured false.
            activity = CheckUtils.checkNotNull(configuration.activity);

            AdColony.configure(activity, configuration.appKey, configuration.adPlacementId);
            placementId = configuration.adPlacementId;
            Log.i(getAdTag(), " PlacementId = " + configuration.adPlacementId);
            sdkConfigured = true;
        } catch (Exception e) {
            e.printStackTrace();
            sdkConfigured = false;
        }

    }

    @Override
    public void loadAd() {
        if (!sdkConfigured) {
            return;
        }

        // A still-valid ad from an earlier fill is reported ready again without a new request; an
        // expired one falls through and is requested anew.
        if (adColonyInterstitial != null && !adColonyInterstitial.isExpired()) {
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        try {
            // placementId is set whenever sdkConfigured is true, because initSdk assigns it before
            // setting the flag.
            if (!placementId.equals(configuration.adPlacementId)) {
                Log.i(getAdTag(), "update PlacementId = " + configuration.adPlacementId);
                initSdk();
            }
            Log.i(getAdTag(), " start load");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_START);

            // A new listener is built for every request and kept in the listener field.
            listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(final AdColonyInterstitial ad) {
                    adColonyInterstitial = ad;
                    Log.d(getAdTag(), "onRequestFilled");
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    Log.d(getAdTag(), "onRequestNotFilled");
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    // Opening the ad reports playing and complete; closed follows from onClosed.
                    Log.d(getAdTag(), "onOpened");

                    setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);

                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    Log.d(getAdTag(), "onClosed");

                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // Re-requests with this same listener, so a fresh fill replaces
                    // adColonyInterstitial through onRequestFilled.
                    AdColony.requestInterstitial(configuration.adPlacementId, this, new AdColonyAdOptions());
                    Log.d(getAdTag(), "onExpiring");
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    Log.i(getAdTag(), "onClicked");
                    setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            };
            AdColony.requestInterstitial(configuration.adPlacementId, listener, new AdColonyAdOptions());

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void playAd() {
        if (!sdkConfigured) {
            return;
        }

        // Null means no request has filled yet.
        if (adColonyInterstitial == null) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        // An expired ad is not shown, and the next loadAd requests a new one because of the expiry
        // check there.
        if (adColonyInterstitial.isExpired()) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            //Shows the current AdColonyInterstitial object.
            adColonyInterstitial.show();
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
    }

    @Override
    public String getAdTag() {
        return "AdConfigLog " + AdColonyInterstitialServiceImpl.class.getSimpleName();
    }
}
