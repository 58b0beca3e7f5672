/*
 * Wraps a Mintegral rewarded video handler behind the shared ad-service status model. initSdk must
 * run first. It reads the activity and placement id from configuration, builds the handler and
 * attaches a listener that turns each SDK callback into a status update. loadAd and playAd then
 * drive the handler. They treat the placement id and handler fields as the sign that
 * initialisation happened, and the load guard reads the current status so that at most one request
 * is in flight.
 */
package com.elrania.adcore.ad.adinstance.mintegral;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.RewardVideoListener;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class MintegralVideoServiceImpl extends AbstractVideoAdInstanceService {
    private Activity activity;
    private String adPlacementId;
    private MBRewardVideoHandler rewardVideoHandler;

    @Override
    public final void initSdk() {
        activity = CheckUtils.checkNotNull(configuration.activity, "MintegralVideo Interstitial activity cannot be null");
        adPlacementId = CheckUtils.checkNotNull(configuration.adPlacementId, "MintegralVideo  adPlacementId cannot be null");
        Log.d("MintegralVideoServiceImpl", "MintegralVideo jjj adPlacementId =" + adPlacementId);
        // Each initSdk call builds a new handler, so the listener below is attached again to the
        // new instance every time.
        rewardVideoHandler = new MBRewardVideoHandler(configuration.activity, adPlacementId, "YOUR_REWARD_VIDEO_UNIT_ID");
        RewardVideoListener listener = new RewardVideoListener() {
                // Both load callbacks set READY, so whichever arrives first marks the ad playable
                // and the other only repeats the same status.
                @Override
                public final void onVideoLoadSuccess(String placementId, String unitId) {
                    Log.d("MintegralVideoServiceImpl", "onVideoLoadSuccess: placementId = " + (TextUtils.isEmpty(placementId) ? "" : placementId) + " , unitId = " + unitId);
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                }

                @Override
                public final void onLoadSuccess(String placementId, String unitId) {
                    Log.d("MintegralVideoServiceImpl", "onLoadSuccess: placementId = " + (TextUtils.isEmpty(placementId) ? "" : placementId) + " , unitId =  " + unitId);
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
                }

                @Override
                public final void onVideoLoadFail(String errorMsg) {
                    Log.d("MintegralVideoServiceImpl", "onVideoLoadFail errorMsg= " + errorMsg);
                    setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);
                }

                @Override
                public final void onVideoAdClicked(String placementId, String unitId) {
                    Log.d("MintegralVideoServiceImpl", "onVideoAdClicked : placementId =  " + (TextUtils.isEmpty(placementId) ? "" : placementId) + " , unitId =  " + unitId);
                    setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
                }

                @Override
                public final void onVideoComplete(String placementId, String unitId) {
                    Log.d("MintegralVideoServiceImpl", "onVideoComplete : placementId = " + (TextUtils.isEmpty(placementId) ? "" : placementId) + "  , unitId = " + unitId);
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                }

                // The SDK's show event maps to IS_PLAYING, while playAd itself has already
                // reported PLAY_START right after asking for the show.
                @Override
                public final void onAdShow() {
                    Log.e("MintegralVideoServiceImpl", "onAdShow");
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                }

                // Closing reports CLOSED whether or not the view was complete; the completion flag
                // and the reward name and amount only reach the log.
                @Override
                public final void onAdClose(boolean b, String rewardName, float rewardAmout) {
                    Log.e("MintegralVideoServiceImpl", "onAdClose rewardinfo :RewardName:" + rewardName + "RewardAmout:" + rewardAmout + " isCompleteView：" + b);
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                }

                @Override
                public final void onShowFail(String errorMsg) {
                    Log.d("MintegralVideoServiceImpl", "onShowFail errorMsg = " + errorMsg);
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);
                }
            };
        if (rewardVideoHandler != null) {
            rewardVideoHandler.setRewardVideoListener(listener);
        }
    }

    @Override
    public final void loadAd() {
        // If either field is still null, initSdk has not completed, so no request is made and the
        // caller gets NOT_INIT.
        if (adPlacementId == null || rewardVideoHandler == null) {
            //请初始化SDK
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
            return;
        }
        // LOAD_START and IS_LOADING block a new request. LOAD_START is set
        // before the request, so a repeated loadAd during a load answers IS_LOADING.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START
                || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            //您的广告已经在加载中，请等待加载结果
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        //开始加载广告
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        if (rewardVideoHandler != null) {
            // The result arrives later through the listener. For example, from READY, loadAd sets
            // START and loads; another loadAd then answers IS_LOADING; onVideoLoadFail sets FAIL,
            // and the next loadAd issues a fresh request.
            rewardVideoHandler.load();
        }
    }

    @Override
    public final void playAd() {
        // playAd does not check readiness first: it forwards to the SDK, which reports a failed
        // show through onShowFail as PLAY_ERROR.
        if (adPlacementId == null || rewardVideoHandler == null) {
            //请初始化SDK
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        //展示广告
        if (rewardVideoHandler != null) {
            rewardVideoHandler.show("1");
        }
        setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
    }

    @Override
    public final String getAdTag() {
        return "AdConfigLog MintegralVideo";
    }

}
