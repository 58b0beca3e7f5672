/*
 * Adapts the Unity Ads SDK to the base library's interstitial ad service by turning SDK calls and
 * callbacks into EnumAdStatus changes. initSdk must succeed first: it stores the activity and
 * placement and registers the inner listener. loadAd then reports a load start or a "not
 * initialized" status. onUnityAdsReady moves the status to ready. playAd shows the ad only from
 * that ready status. The listener's start, finish and error callbacks then drive the play
 * statuses, with playStarted shared between playAd and the error callback.
 */
package com.elrania.adcore.ad.adinstance.unityAds;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class UnityAdsInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {

    private Activity activity;
    /**
     * Placement id saved by the last successful initSdk; loadAd compares it with the configuration
     * to spot a change.
     */
    private String placementId;
    /**
     * The same listener instance is passed to every initialize call, so all SDK callbacks reach
     * this object's status handling.
     */
    private final UnityAdsListener listener = new UnityAdsListener();
    private boolean initialized = false;
    /**
     * True from a show attempt until its finish or error callback; it lets onUnityAdsError tell a
     * failed show from other SDK errors.
     */
    private boolean playStarted = false;

    @Override
    public final String getAdTag() {
        return "AdConfigLog UnityAdsInterstitial";
    }


    @Override
    public final void loadAd() {
        // Until initSdk succeeds, activity and placementId are unset, so loading is skipped
        // without touching the status.
        if (! initialized) {
            return;
        }
        // A load already in flight is not restarted; the status is moved to IS_LOADING so the
        // caller learns the repeat request was absorbed.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", " rewarded is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        // A ready ad is kept and the ready status is set again, so the caller is told again
        // without a new SDK request.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", " rewarded is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        try {

            // A changed configured placement triggers a full re-init that also stores the new id;
            // for example, stored "a" and configured "b" runs initSdk and leaves placementId as
            // "b".
            if (! placementId.equals(getAdInstanceConfiguration().placementId)) {
                Log.i("AdConfigLog UnityAdsInterstitial", "update PlacementId = " + getAdInstanceConfiguration().placementId);
                initSdk();
            }

            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", " rewarded start load");

            // Load start is reported only once the SDK says it is initialized; otherwise the
            // caller gets NOT_INIT. Readiness arrives later through onUnityAdsReady.
            if (UnityAds.isInitialized()) {
                if (!UnityAds.isReady()) {
                    Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", "adPlacementId   = " + getAdInstanceConfiguration().placementId);
                    UnityAds.initialize(activity, getAdInstanceConfiguration().placementId, listener, false);
                }
                setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            } else {
                setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }

        } catch (Exception e) {
            // Exceptions are only printed, so the status stays as it was before the call.
            e.printStackTrace();
        }


    }

    @Override
    public final void playAd() {
        Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", "startPlay");
        // Showing needs the LOAD_READY status, which only onUnityAdsReady sets for the configured
        // placement.
        if (! initialized) {
            return;
        }
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            // The show runs on the activity's UI thread, and readiness is checked again there
            // because the SDK state may have changed since the status was set.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UnityAds.isReady(getAdInstanceConfiguration().placementId)) {
                        // Marks that a show was attempted, so SDK errors until the show ends
                        // count as play errors.
                        playStarted = true;
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                        UnityAds.show(activity, getAdInstanceConfiguration().placementId);
                    } else {
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
                    }
                }
            });
        } else {
            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", "startPlay has not loaded, not play");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", "onUnityAdsReady placementId " + placementId);
            // Callbacks for other placements are ignored; ids are matched case-insensitively
            // against the current configuration.
            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().placementId)) {
                setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().placementId)) {
                setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState message) {
            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", "onUnityAdsFinish message " + message.toString());
            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().placementId)) {
                // Complete is reported before closed whatever the finish state, so closed is the
                // status left behind.
                setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                playStarted = false;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.i("AdConfigLog UnityAdsInterstitialServiceImpl", "onUnityAdsError message " + message);
            // With no show in progress, an SDK error changes no status.
            if (playStarted) {
                setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
                playStarted = false;
            }
        }

    }

    /**
     * Reads the activity, key and placement from the configuration and initializes the SDK.
     * placementId is stored and initialized set true only if initialize returns without throwing;
     * otherwise initialized is false and every other method returns early.
     */
    @Override
    public final void initSdk() {
        try {
            activity = getAdInstanceConfiguration().activity;
            UnityAds.initialize(activity, getAdInstanceConfiguration().key, listener, false);
            placementId = getAdInstanceConfiguration().placementId;
            Log.i("AdConfigLog UnityAdsInterstitial", " Key = " + getAdInstanceConfiguration().key);
            Log.i("AdConfigLog UnityAdsInterstitial", " PlacementId = " + getAdInstanceConfiguration().placementId);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AdConfigLog UnityAdsInterstitial", " e = " + e.getMessage());
            initialized = false;
        }

    }
}
