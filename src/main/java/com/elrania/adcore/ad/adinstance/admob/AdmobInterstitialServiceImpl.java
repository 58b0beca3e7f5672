/*
 * Drives a Google Mobile Ads InterstitialAd through the base interstitial service. initSdk creates
 * the ad from context, sets its unit id and attaches an AdListener that turns SDK callbacks into
 * EnumAdStatus values. loadAd relies on the ad's own isLoading and isLoaded state to avoid
 * duplicate requests. playAd shows the ad only once it has loaded. There is no configured flag
 * here: a null interstitialAd is what marks the service as not initialised.
 */
package com.elrania.adcore.ad.adinstance.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AdmobInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private static final String TAG = "AdConfigLog AdmobInterstitialServiceImpl";

    /**
     * Created in initSdk; null until then, which loadAd and playAd report as NOT_INIT.
     */
    InterstitialAd interstitialAd;
    /**
     * Placement the current ad object was built with, compared against the configuration on each
     * load.
     */
    private String placementId;

    @Override
    public void initSdk() {

        // Each call builds a fresh InterstitialAd, so a placement change in loadAd drops the old
        // object together with any ad it had loaded.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(CheckUtils.checkNotNull(configuration.adPlacementId, "admob adPlacementId cannot be null"));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "admob  onAdClosed");
                setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.i(TAG, "admob  onAdFailedToLoad error = " + errorCode);
                setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG, "admob  onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "admob  onAdOpened");
                // Opening reports playing and complete together; closed arrives later through
                // onAdClosed.
                setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Logs which mediation adapter served the ad.
                Log.i(TAG, "admob  onAdLoaded : " + interstitialAd.getMediationAdapterClassName());

                setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i(TAG, "onClicked");
                setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);

            }

        });

        placementId = configuration.adPlacementId;
        Log.i(getAdTag(), " Key = " + configuration.appKey);
        Log.i(getAdTag(), " PlacementId = " + configuration.adPlacementId);
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            Log.i(TAG, "admob null == mInterstitialAd");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // Uses the SDK's own loading state rather than the stored status, so a request in flight
        // is not repeated.
        if (interstitialAd.isLoading()) {
            Log.i(TAG, "admob is Loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }


        if (interstitialAd.isLoaded()) {
            Log.i(TAG, "admob is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        // A changed placement rebuilds the ad object through initSdk before loading.
        if (!placementId.equals(configuration.adPlacementId)) {
            Log.i(getAdTag(), "update PlacementId = " + configuration.adPlacementId);
            initSdk();
        }

        Log.i(TAG, "Admob start load");
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        // A new default request is built for each load.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void playAd() {
        if (interstitialAd == null) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // isLoaded is false both while a request is in flight and after a failed load; either case
        // is reported as not ready.
        if (!interstitialAd.isLoaded()) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            interstitialAd.show();
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
    }

    @Override
    public String getAdTag() {
        // TAG already begins with the same prefix; the direct Log calls in this class use TAG on
        // its own.
        return "AdConfigLog " + TAG;
    }
}
