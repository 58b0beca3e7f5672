/*
 * Adapts the Unity Ads SDK to the base library's video ad service by mapping SDK calls and
 * listener callbacks onto EnumAdStatus values. The order of calls is initSdk, then loadAd, then
 * waiting for onUnityAdsReady to set the ready status, then playAd. The inner listener's callbacks
 * and playAd share the playStarted flag and the status held by the base class. Unlike a plain
 * close, a finish only counts as complete when the SDK reports the ad was watched to the end.
 */
package com.elrania.adcore.ad.adinstance.unityAds;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class UnityAdsVideoServiceImpl extends AbstractVideoAdInstanceService {

    private Activity activity;
    private boolean initialized = false;
    /**
     * Set when a show is attempted and cleared on finish or error; only while it is true does an
     * SDK error become a play error.
     */
    private boolean playStarted = false;
    /**
     * A single listener is registered with each initialize call, so callbacks from both init paths
     * land in the same handlers.
     */
    private final UnityAdsListener listener = new UnityAdsListener();
    /**
     * Placement id stored by the last successful initSdk; loadAd re-initializes when the
     * configuration no longer matches it.
     */
    private String placementId;

    @Override
    public final String getAdTag() {
        return "AdConfigLog UnityAdsVideo";
    }

    /**
     * Initializes the SDK with the configured key and activity. The placement and the initialized
     * flag are updated only if initialize does not throw, so a failure leaves initialized false
     * and disables loading and playing.
     */
    @Override
    public final void initSdk() {
        Log.i("AdConfigLog UnityAdsVideo", " init Key = " + getAdInstanceConfiguration().key);
        Log.i("AdConfigLog UnityAdsVideo", " PlacementId = " + getAdInstanceConfiguration().placementId);

        try {
            activity = getAdInstanceConfiguration().activity;
            UnityAds.initialize(activity, getAdInstanceConfiguration().key, listener, false);
            placementId = getAdInstanceConfiguration().placementId;
            Log.i("AdConfigLog UnityAdsVideo", " Key = " + getAdInstanceConfiguration().key);
            Log.i("AdConfigLog UnityAdsVideo", " PlacementId = " + getAdInstanceConfiguration().placementId);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AdConfigLog UnityAdsVideo", " e = " + e.getMessage());
            initialized = false;
        }


    }

    @Override
    public final void loadAd() {
        // Before a successful initSdk, activity and placementId are unset, so nothing is attempted
        // and the status is untouched.
        if (! initialized) {
            return;
        }
        // A request during a pending load does not start another; the status becomes IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", " rewarded is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        // An already loaded ad is reused, and the ready status is re-sent to the caller.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", " rewarded is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        try {

            // When the configured placement differs from the stored one, initSdk runs again and
            // records the new id before loading continues.
            if (! placementId.equals(getAdInstanceConfiguration().placementId)) {
                Log.i("AdConfigLog UnityAdsVideo", "update PlacementId = " + getAdInstanceConfiguration().placementId);
                initSdk();
            }

            Log.i("AdConfigLog UnityAdsVideoServiceImpl", " rewarded start load");

            // If the SDK is not yet initialized the caller gets NOT_INIT. Otherwise it gets
            // LOAD_START, and the ready status comes later from onUnityAdsReady.
            if (UnityAds.isInitialized()) {
                if (!UnityAds.isReady()) {
                    Log.i("AdConfigLog UnityAdsVideoServiceImpl", "adPlacementId   = " + getAdInstanceConfiguration().placementId);
                    UnityAds.initialize(activity, getAdInstanceConfiguration().placementId, listener, false);
                }
                setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            } else {
                setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }

        } catch (Exception e) {
            // Failures are only printed; no status is set on this path.
            e.printStackTrace();
        }

    }

    @Override
    public final void playAd() {
        // Play requests are ignored entirely until initSdk has succeeded.
        if (!initialized) {
            return;
        }
        Log.i("AdConfigLog UnityAdsVideoServiceImpl", "startPlay");
        // Only a LOAD_READY status lets a show be attempted; any other status is answered with
        // PLAY_IS_NOT_READY.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", "startPlay has loaded,start play" + " getAdInstanceConfiguration().adPlacementId " + getAdInstanceConfiguration().placementId) ;
            // The SDK show is posted to the activity's UI thread, where readiness of the
            // configured placement is checked once more before showing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (UnityAds.isReady(getAdInstanceConfiguration().placementId)) {
                            // Set before show so that an SDK error during the show is reported as
                            // a play error.
                            playStarted = true;
                            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                            UnityAds.show(activity, getAdInstanceConfiguration().placementId);
                        } else {
                            Log.i("AdConfigLog UnityAdsVideoServiceImpl", "startPlay error ");
                            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
                        }
                    } catch (Exception e) {
                        // An exception inside the posted task is printed, and the status keeps
                        // whatever was set before it.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", "startPlay has not loaded, not play");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", "onUnityAdsReady placementId " + placementId);
            // Ids are compared case-insensitively with the current configuration, so readiness of
            // another placement does not mark this ad as loaded.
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
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", "onUnityAdsFinish message " + message.toString());
            if (placementId.equalsIgnoreCase(getAdInstanceConfiguration().placementId)) {
                // Closed is set first; complete follows only for a fully watched ad and is then
                // the status left behind.
                playStarted = false;
                setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                // For a SKIPPED or ERROR finish this check fails, so the status stays CLOSED; a
                // COMPLETED finish ends with COMPLETE.
                if (message == UnityAds.FinishState.COMPLETED) {
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.i("AdConfigLog UnityAdsVideoServiceImpl", "onUnityAdsError message " + message);
            // SDK errors outside a show, such as during loading, are logged but change no status.
            if (playStarted) {
                playStarted = false;
                setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
            }

        }

    }

}
