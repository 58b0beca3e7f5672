/*
 * Wraps the Vungle SDK as an interstitial ad service that reports each step through setStatus.
 * initSdk starts the SDK and records the activity and placement. A successful init calls loadAd,
 * which asks Vungle to load the configured placement. playAd hands off to Vungle on the activity's
 * UI thread only once the status is load-ready, and the end of each playback starts the next load,
 * so loading and playing alternate. The three callback fields translate SDK events into
 * EnumAdStatus values, and initSdk must run before loadAd because loadAd compares against the
 * placementId stored there.
 */
package com.elrania.adcore.ad.adinstance.vungle;

import android.app.Activity;
import android.util.Log;

import com.elrania.adcore.ad.tool.GdprManager;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class VungleInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private String placementId;
    private Activity activity;

    @Override
    public final void initSdk() {
        // Kept so that playAd and the play callbacks can post status changes with runOnUiThread.
        activity = configuration.activity;
        Vungle.init(configuration.appId, configuration.activity.getApplication(), initCallback);
        // Remembers which placement this init was for, so loadAd can detect that the configuration
        // now names a different one.
        placementId = configuration.placementId;
        Log.i("AdConfigLog Vungle", " PlacementId = " + configuration.placementId);
        GdprManager.getInstance().applyConsent();

    }

    @Override
    public final void loadAd() {
        // A load is already under way, so no second SDK load is started; the status is reported
        // again as loading so listeners still get an answer.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog VungleInterImpl", " rewarded is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog VungleInterImpl", " rewarded is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i("AdConfigLog VungleInterImpl", " rewarded start load");
            // placement changed since the last init: initialize again
            if (!placementId.equals(configuration.placementId)) {
                Log.i("AdConfigLog Vungle", "update PlacementId = " + configuration.placementId);
                initSdk();
            }
            // If init has not finished yet, the status becomes not-init; initCallback.onSuccess
            // later calls loadAd again, which retries this branch.
            if (Vungle.isInitialized()) {
                Vungle.loadAd(configuration.placementId, loadCallback);
                setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            } else {
                setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            }
        }
    }


    @Override
    public final void playAd() {
        Log.i("AdConfigLog VungleInterImpl", "startPlay");
        // The status is checked here, and Vungle.canPlayAd is checked again on the UI thread;
        // either check failing gives PLAY_IS_NOT_READY and no playback.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog VungleInterImpl", "startPlay has loaded,start play");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Vungle.canPlayAd(configuration.placementId)) {
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                        Vungle.playAd(configuration.placementId, null, playCallback);
                    } else {
                        setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
                    }
                }
            });
        } else {
            Log.i("AdConfigLog VungleInterImpl", "startPlay has not loaded, not play");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public final void prepare() {
        super.prepare();

    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final String getAdTag() {
        return "AdConfigLog Vungle";
    }

    /**
     * Maps the load outcome to ready, tagged with loadReadyTag, or to fail.
     */
    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Log.i("AdConfigLog VungleInterImpl", "onAdLoad: " + id);
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);
        }

        @Override
        public void onError(String id, VungleException throwable) {
            Log.i("AdConfigLog VungleInterImpl", "onError: " + id + "throwable = " + throwable.getMessage());
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }
    };
    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            Log.i("AdConfigLog VungleInterImpl", "onAdStart: " + id);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both playing and complete are reported as soon as the ad starts, so for this
                    // interstitial, complete does not wait for the ad to end.
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }
            });
        }

        @Override
        public void onAdEnd(String id, boolean b, boolean b1) {
            Log.i("AdConfigLog VungleInterImpl", "onAdEnd: " + id);
            // Closed is posted to the UI thread, while loadAd runs at once on the callback's
            // thread and does not wait for that post.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);

                }
            });
            // Any status other than loading or ready makes loadAd start a fresh load, so the next
            // interstitial is fetched after each close.
            loadAd();
        }

        @Override
        public void onAdEnd(String id) {

        }

        @Override
        public void onAdClick(String id) {
            Log.i("AdConfigLog VungleInterImpl", "onAdClick: " + id);
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onAdRewarded(String id) {

        }

        @Override
        public void onAdLeftApplication(String id) {

        }

        @Override
        public void onError(String id, VungleException throwable) {
            Log.i("AdConfigLog VungleInterImpl", "onError: " + id);
            // An error during playback is reported as a load failure, not as a play status.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }
            });
        }
    };

    /**
     * Init success chains straight into loadAd; init failure reports not-init.
     */
    private final InitCallback initCallback = new InitCallback() {

        @Override
        public final void onSuccess() {
            Log.i("AdConfigLog VungleInterImpl", "init onSuccess");
            loadAd();
        }

        @Override
        public final void onError(VungleException exception) {
            Log.i("AdConfigLog VungleInterImpl", "init onError: " + exception.getMessage());
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            try {
                setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                Log.i("AdConfigLog VungleInterImpl", "init onError: " + exception.getMessage());

                // retry initialization for this error code
                if (exception.getExceptionCode() == 9) {
                    initSdk();
                }

            } catch (ClassCastException ex) {
                Log.d("AdConfigLog VungleInterImpl", ex.getMessage());
            }

        }

        @Override
        public final void onAutoCacheAdAvailable(String placementId) {
            Log.i("AdConfigLog VungleInterImpl", "init onAutoCacheAdAvailable: ");
        }
    };

}
