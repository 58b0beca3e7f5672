/*
 * Wraps a MoPub interstitial behind the shared ad-service status model. initSdk builds the
 * interstitial for the configured placement, applies consent, attaches an inner listener that maps
 * SDK callbacks to statuses, and records which placement it was built for. loadAd checks, in
 * order, that an interstitial exists, that no load is running and that none is already cached. It
 * rebuilds through initSdk when the configured placement has changed since the last build. playAd
 * shows only a ready interstitial.
 */
package com.elrania.adcore.ad.adinstance.mopub;

import android.app.Activity;
import android.util.Log;

import com.elrania.adcore.ad.tool.GdprManager;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class MopubInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private MoPubInterstitial interstitialAd;
    private Activity activity;
    private String placementId;

    @Override
    public final void initSdk() {
        activity = CheckUtils.checkNotNull(configuration.activity, "Mopub Interstitial activity cannot be null");
        Log.i(getAdTag(), "Mopub key =16843240");
        // Any earlier interstitial is destroyed before a new one is built, so repeated initSdk
        // calls, including the rebuild from loadAd, leave one live instance.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        try {
            interstitialAd = new MoPubInterstitial(activity, configuration.adPlacementId);
            GdprManager.getInstance().applyConsent();
        } catch (Exception e) {
            Log.e(getAdTag(), String.valueOf(e.getMessage()), e);
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            return;
        }
        interstitialAd.setInterstitialAdListener(new MopubInterstitialAdListener());
        interstitialAd.setKeywords("interstitial");
        // placementId is recorded only after a successful build, and loadAd compares it with
        // configuration.adPlacementId to notice a changed placement.
        placementId = configuration.adPlacementId;
    }

    @Override
    public final void loadAd() {
        if (interstitialAd == null) {
            Log.i(getAdTag(), "Mopub null == mMoPubInterstitial");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
        } else if (this.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || this.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(getAdTag(), "Mopub is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (interstitialAd.isReady()) {
            Log.i(getAdTag(), "Mopub is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.i(getAdTag(), "Mopub start load");
            // For example, if the interstitial was built for placement A, configuration now says B
            // and nothing is cached, initSdk destroys the A interstitial and builds one for B
            // before loading; if that build fails, the caller gets NOT_INIT instead of a load.
            if (!placementId.equals(configuration.adPlacementId)) {
                Log.i(getAdTag(), "update PlacementId = " + configuration.adPlacementId);
                initSdk();
                if (interstitialAd == null) {
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
                    return;
                }
            }
            setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            interstitialAd.load();
        }
    }

    @Override
    public final void playAd() {
        if (interstitialAd == null) {
            Log.i(getAdTag(), "Mopub play，mMoPubInterstitial == null");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!interstitialAd.isReady()) {
            Log.i(getAdTag(), "Mopub play，is not ready");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            Log.i(getAdTag(), "Mopub play，start play");
            this.interstitialAd.show();
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
    }

    @Override
    public final String getAdTag() {
        return "MopubInterstitialServiceImpl";
    }

    class MopubInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.i(getAdTag(), "Mopub，onInterstitialLoaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.i(getAdTag(), "Mopub，onInterstitialFailed");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // The shown event reports IS_PLAYING and then COMPLETE at once, as this listener has
            // no separate completion callback to wait for.
            Log.i(getAdTag(), "Mopub，onInterstitialShown");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
            setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.i(getAdTag(), "Mopub，onInterstitialClicked");
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.i(getAdTag(), "Mopub，onInterstitialDismissed");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }
    }
}
