/*
 * Drives the Facebook ads SDK interstitial through the base library's service, mapping listener
 * callbacks to setStatus. initSdk builds the ad for the configured placement and remembers that
 * id. loadAd returns early while the ad is uninitialized, loading or already loaded, rebuilds the
 * ad if the placement id has changed, then starts the fetch. Depending on
 * ToolsForAd.getFetchAdMode, the fetch runs either on the caller's thread or on a lazily created
 * HandlerThread after 500 ms. playAd shows only when the SDK reports the ad loaded.
 */
package com.elrania.adcore.ad.adinstance.fb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.elrania.adcore.ad.tool.ToolsForAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class FbInterstitialServiceImpl extends AbstractInterstitialAdInstanceService{

    private InterstitialAd interstitialAd;
    /**
     * Holds the id used by the last initSdk, so loadAd can detect a changed
     * configuration.placementId.
     */
    private String placementId ;
    /**
     * Created on the first background fetch and reused for every later one.
     */
    private HandlerThread fetchThread;
    private Handler fetchHandler;

    @Override
    public final void initSdk() {
        interstitialAd = new InterstitialAd(configuration.activity, configuration.placementId);
        Log.i("FbInterstitialServiceImpl" , " PlacementId = "+configuration.placementId);
        placementId = configuration.placementId;
    }

    @Override
    public final void loadAd() {

        if (null == interstitialAd) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl null == mInterstitialAd");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }

        // START or IS_LOADING means a request is outstanding, so a repeat call only reports
        // IS_LOADING and does not fetch again.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl is Loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }

        // The SDK, not the stored status, decides whether a loaded ad already exists.
        if(interstitialAd.isAdLoaded()){
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }

        if(!placementId.equals(configuration.placementId)){
            //PlacementId has changed
            Log.i( "FbInterstitialServiceImpl", "update PlacementId = "+configuration.placementId);
            // Replaces interstitialAd with an ad for the new id, so the fetch below targets the
            // new placement.
            initSdk();
        }

        // Starts the fetch, either immediately or through the background handler.
        isDisabled();
        Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl start load");
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
    }

    @Override
    public final void playAd() {

        if(null == interstitialAd){
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }

        if (!interstitialAd.isAdLoaded()) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }

        if (null != interstitialAd && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }
        else {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    private synchronized void initOnce() {
        if (null == interstitialAd)
            return;

        // A new FbAdListener is attached on every fetch.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new FbAdListener()).build());
    }

    private synchronized void isDisabled() {
        int fetchMode = ToolsForAd.getFetchAdMode(context);

        // Mode 1 fetches synchronously on the current thread; any other value defers the fetch to
        // the background thread.
        if (fetchMode == 1) {
            Log.d("AdConfigLog FbInterstitialImpl", "fetchAdInMainThread");
            initOnce();
        } else {
            Log.d("AdConfigLog FbInterstitialImpl", "fetchAdInBackgroundThread");
            // The thread and the handler are created together on first use.
            if (null == this.fetchThread) {
                this.fetchThread = new HandlerThread("fetchAd");
                this.fetchThread.start();
                this.fetchHandler = new Handler(this.fetchThread.getLooper(), new FetchAdHandler());
            }

            // FetchAdHandler ignores msg.what, so this message only triggers a fetch after a 500
            // ms delay.
            this.fetchHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    @Override
    public final String getAdTag() {
        return "FbInterstitialServiceImpl";
    }

    class FbAdListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl onInterstitialDisplayed");
            // The display itself is reported as COMPLETE; PLAY_START comes from playAd and
            // IS_PLAYING from onLoggingImpression.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl onInterstitialDismissed");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl onError adError " + adError.getErrorMessage());
            // Every error maps to LOAD_FAIL, whether it arrives while loading or later.
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl onAdLoaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY,AbstractAdInstanceService.loadReadyTag);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl onAdClicked");
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.i("AdConfigLog FbInterstitialImpl", "FbInterstitialServiceImpl onLoggingImpression");
            // The impression callback is the only source of IS_PLAYING for this format.
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

    }

    class FetchAdHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("AdConfigLog FbInterstitialImpl", "fetchAd currentThread " + Thread.currentThread().getName());
            initOnce();
            // Returning false also lets the Handler's own handleMessage run, and a plain Handler
            // does nothing there.
            return false;
        }
    }
}
