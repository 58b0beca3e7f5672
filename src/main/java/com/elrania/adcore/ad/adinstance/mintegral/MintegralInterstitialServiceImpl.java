package com.elrania.adcore.ad.adinstance.mintegral;

import android.app.Activity;
import android.util.Log;

import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * Interstitial slot on the Mintegral handler. Every listener callback is turned into an
 * EnumAdStatus through setStatus, and the status is all that callers see.
 */
public class MintegralInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    private Activity activity;
    private String adPlacementId;
    private MBInterstitialVideoHandler interstitialVideoHandler;

    @Override
    public final void initSdk() {
        activity = CheckUtils.checkNotNull(configuration.activity, "activity cannot be null");
        // loadAd and playAd treat a null adPlacementId as not initialised, so this assignment is
        // what lets them proceed.
        adPlacementId = CheckUtils.checkNotNull(configuration.adPlacementId, "adPlacementId cannot be null");
        Log.d("MintegralInterstitialServiceImpl", "adPlacementId =" + adPlacementId);
        interstitialVideoHandler = new MBInterstitialVideoHandler(activity, adPlacementId, "YOUR_INTERSTITIAL_UNIT_ID");
        // Two callbacks report LOAD_READY and two report PLAY_CLOSED, so the same status can
        // arrive twice for one ad.
        InterstitialVideoListener listener = new InterstitialVideoListener() {
                /**
                 * mb sdk ad load success ,if this ad is normal ,must setStatus ---AD_STATUS_LOAD_LOAD_READY.
                 */
                @Override
                public final void onLoadSuccess() {
                    Log.d("MintegralInterstitialServiceImpl", "onLoadSuccess ");
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                }

                /**
                 * mb sdk video load success ,setStatus ---AD_STATUS_LOAD_LOAD_READY.
                 */
                @Override
                public final void onVideoLoadSuccess() {
                    Log.d("MintegralInterstitialServiceImpl", "onVideoLoadSuccess ");
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                }

                /**
                 * mb sdk ad load fail,default is  setStatus ---AD_STATUS_LOAD_FAIL.
                 */
                @Override
                public final void onVideoLoadFail(String errorMsg) {
                    Log.d("MintegralInterstitialServiceImpl", "onVideoLoadFail " + errorMsg);
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }

                /**
                 * mb sdk ad start play ,must setStatus ---AD_STATUS_PLAY_START.
                 */
                @Override
                public final void onAdShow() {
                    Log.d("MintegralInterstitialServiceImpl", "onAdShow ");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                }

                /**
                 * mb sdk ad closed ,setStatus ---AD_STATUS_PLAY_CLOSED .
                 */
                @Override
                public final void onAdClose() {
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }

                /**
                 * mb sdk ad play fail, setStatus ---AD_STATUS_PLAY_PLAY_ERROR.
                 */
                @Override
                public final void onShowFail(String errorMsg) {
                    Log.d("MintegralInterstitialServiceImpl", "onShowFail " + errorMsg);
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);

                }

                /**
                 * mb sdk ad click ,must setStatus ---AD_STATUS_CLICK_AD.
                 */
                @Override
                public final void onVideoAdClicked(String s, String s1) {
                    Log.d("MintegralInterstitialServiceImpl", "onVideoAdClicked  " + s + ",s1= " + s1);
                    setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }

                /**
                 * mb sdk ad end play ,different  reward ad must setStatus ---AD_STATUS_PLAY_COMPLETE .
                 */
                @Override
                public final void onVideoComplete() {
                    Log.d("MintegralInterstitialServiceImpl", "onVideoComplete ");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                /**
                 * mb reward ad end play , if ad is reward but view not completed,must setStatus ---AD_STATUS_PLAY_CLOSED .
                 */
                @Override
                public final void onAdCloseWithIVReward(boolean b) {
                    // The completion flag is only logged. The slot is closed the same way whether
                    // or not the video finished.
                    Log.e("MintegralInterstitialServiceImpl", "onAdCloseWithIVReward");
                    Log.e("MintegralInterstitialServiceImpl", b ? "Video playback/playable is complete." : "Video playback/playable is not complete.");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }

                /**
                 * mb end card  show .
                 */
                @Override
                public final void onEndcardShow() {
                    // Logs only and leaves the current status unchanged.
                    Log.e("MintegralInterstitialServiceImpl", "onEndcardShow");
                }

            };
        if (interstitialVideoHandler != null) {
            interstitialVideoHandler.setInterstitialVideoListener(listener);
        }

    }

    @Override
    public final void loadAd() {
        if (adPlacementId == null) {
            //请初始化SDK
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // Only LOAD_START and IS_LOADING block a new request. Any other status, READY or FAIL
        // included, starts a fresh load. LOAD_START is set before the request, so a repeated call
        // during a load ends here with IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            //您的广告已经在加载中，请等待加载结果
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        //开始加载广告
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        if (interstitialVideoHandler != null) {
            interstitialVideoHandler.load();
        }
    }

    @Override
    public final void playAd() {
        if (adPlacementId == null) {
            //请初始化SDK
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        //展示广告
        if (interstitialVideoHandler != null) {
            // No readiness check comes first, so the show call is made whatever the current status
            // is.
            interstitialVideoHandler.show();
        }
        // PLAY_START is set whether or not the show call ran. The listener's show callback sets it
        // again.
        setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
    }

    @Override
    public final String getAdTag() {
        return "AdConfigLog  MintegralInterstitial";
    }

}
