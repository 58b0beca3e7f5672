/*
 * Wraps the AppLovin SDK's interstitial dialog behind the base library's interstitial service, and
 * reports all progress through setStatus. initSdk must run first because it builds the dialog;
 * while the dialog is null, loadAd and playAd report a NOT_INIT status instead. loadAd asks the
 * shared SDK ad service for the next interstitial and stores the received ad in loadedAd. playAd
 * shows that ad only while the status is still LOAD_READY, then turns display, click and video
 * callbacks into status changes.
 */
package com.elrania.adcore.ad.adinstance.applovin;

import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class AppLovinInterstitialServiceImpl extends AbstractInterstitialAdInstanceService{

    private AppLovinInterstitialAdDialog dialog;
    /**
     * Set only by a successful load callback and never cleared here, so playAd also requires the
     * status to be LOAD_READY before showing it.
     */
    private AppLovinAd loadedAd;

    @Override
    public final void initSdk() {
        Log.i("AppLovinInterstitialServiceImpl", "init");
        AppLovinSdk.initializeSdk(configuration.activity);
        // A non-null dialog is what loadAd and playAd treat as initialized.
        dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(configuration.activity), configuration.activity);
    }

    @Override
    public final void loadAd() {
        Log.i("AppLovinInterstitialServiceImpl", "startLoad");
        if (dialog == null) {
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // A repeat call while an ad is ready sends LOAD_READY again instead of requesting another
        // ad.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AppLovinInterstitialServiceImpl", "startLoad has already loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);

        // The load uses the SDK instance for the Application, while initSdk used the activity.
        final AppLovinSdk sdk = AppLovinSdk.getInstance(configuration.activity.getApplication());
        // The result arrives asynchronously, so the status stays LOAD_START until one of the two
        // callbacks fires.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
                setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            }
            @Override
            public void failedToReceiveAd(int errorCode) {
                // The error code is dropped; loadedAd may still hold an earlier ad, but the FAIL
                // status keeps playAd from showing it.
                setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
            }
        });
    }

    @Override
    public final void playAd() {
        Log.i("AppLovinInterstitialServiceImpl", "startPlay");
        if (dialog == null) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Readiness is taken from the stored status, not the SDK, so once the status has moved on
        // from LOAD_READY this reports PLAY_IS_NOT_READY until loadAd succeeds again.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY && loadedAd != null) {
            dialog.showAndRender(loadedAd);
            dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    Log.i("AppLovinInterstitialServiceImpl", "Interstitial Displayed");
                    // START and COMPLETE are both reported as soon as the ad appears, so a display
                    // counts as a completed play.
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }
                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    Log.i("AppLovinInterstitialServiceImpl", "Interstitial Hidden");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }
            });

            dialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    Log.i("AppLovinInterstitialServiceImpl", "onClicked");
                    setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }
            });

            dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    Log.i("AppLovinInterstitialServiceImpl", "Video Started");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                    // The percent viewed and the fully-watched flag are logged and cause no status
                    // change.
                    Log.i("AppLovinInterstitialServiceImpl", "Video Ended");
                }
            });


        } else {
            Log.i("AppLovinInterstitialServiceImpl", "startPlay ad is not ready");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    /**
     * The AppLovin video service returns the same tag, so the tag alone does not separate the two
     * formats.
     */
    @Override
    public final String getAdTag() {
        return "AppLovin";
    }

}
