/*
 * Wraps MoPub rewarded videos behind the shared ad-service status model. The SDK takes its
 * listener through a static setter, so a static dispatcher looks up per-ad-unit listeners in a
 * static map and forwards each event to the right one. Every initSdk call initializes the SDK with
 * the configured ad unit, applies consent, registers this instance's inner listener under that ad
 * unit id and installs the dispatcher. loadAd and playAd consult the SDK's cache for the ad unit,
 * and getAdStatus reports READY whenever a video is cached, overriding the stored status.
 */
package com.elrania.adcore.ad.adinstance.mopub;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.elrania.adcore.ad.tool.GdprManager;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public class MopubVideoServiceImpl extends AbstractVideoAdInstanceService {
    /**
     * Shared by every instance in the process and keyed by ad unit id; a later initSdk for the
     * same id replaces the earlier entry, so only the most recent instance for that id receives
     * its events.
     */
    private static final Map<String, RewardedVideoListener> LISTENERS = new HashMap<>();
    /**
     * Each single-unit callback forwards only when a listener is registered for that id; events
     * for any other id are dropped.
     */
    private static final MoPubRewardedVideoListener DISPATCHER = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            RewardedVideoListener l = LISTENERS.get(adUnitId);
            if (l != null) l.onRewardedVideoLoadSuccess(adUnitId);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            RewardedVideoListener l = LISTENERS.get(adUnitId);
            if (l != null) l.onRewardedVideoLoadFailure(adUnitId, errorCode);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            RewardedVideoListener l = LISTENERS.get(adUnitId);
            if (l != null) l.onRewardedVideoStarted(adUnitId);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            RewardedVideoListener l = LISTENERS.get(adUnitId);
            if (l != null) l.onRewardedVideoPlaybackError(adUnitId, errorCode);
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            RewardedVideoListener l = LISTENERS.get(adUnitId);
            if (l != null) l.onRewardedVideoClicked(adUnitId);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            RewardedVideoListener l = LISTENERS.get(adUnitId);
            if (l != null) l.onRewardedVideoClosed(adUnitId);
        }

        // Completion names a set of ad unit ids: each id with a registered listener is called once
        // and given the whole set, so with ids a and b both registered, each listener sees both.
        @Override
        public void onRewardedVideoCompleted(Set<String> rewardedAdUnitIds, MoPubReward reward) {
            for (String id : rewardedAdUnitIds) {
                RewardedVideoListener l = LISTENERS.get(id);
                if (l != null) l.onRewardedVideoCompleted(rewardedAdUnitIds, reward);
            }
        }
    };
    private Activity activity;
    private String adUnitId;
    private String placementId;
    private String userId;

    @Override
    public final void initSdk() {
        activity = CheckUtils.checkNotNull(configuration.activity, "Mopub Interstitial activity cannot be null");
        adUnitId = CheckUtils.checkNotNull(configuration.adPlacementId, "Mopub Interstitial adUnitId cannot be null");
        // userId is required here because every load request below sends it along.
        userId = CheckUtils.checkNotNull(configuration.userId, "Mopub Interstitial userId cannot be null");
        Log.d("MopubVideoServiceImpl", "Mopub video adUnitId =" + adUnitId);
        Log.d("MopubVideoServiceImpl", "Mopub video userId =" + userId);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
        MoPub.initializeSdk(activity, sdkConfiguration, null);
        GdprManager.getInstance().applyConsent();
        // The listener is set through a static setter, so one shared dispatcher forwards each event
        // to the listener registered for its ad unit id.
        LISTENERS.put(adUnitId, new RewardedVideoListener());
        MoPubRewardedVideos.setRewardedVideoListener(DISPATCHER);
        // placementId starts out equal to adUnitId, since both come from
        // configuration.adPlacementId, and loadAd compares it with the configuration to notice a
        // changed placement.
        placementId = configuration.adPlacementId;

    }

    @Override
    public final void loadAd() {
        if (adUnitId == null) {
            Log.d("MopubVideoServiceImpl", "Mopub video  play，adUnitId == null");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT);
        } else if (this.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || this.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.d("MopubVideoServiceImpl", "Mopub is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            Log.d("MopubVideoServiceImpl", "Mopub video " + " is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
        } else {
            Log.d("MopubVideoServiceImpl", "MoPubRewardedVideos.hasRewardedVideo(adUnitId)=" + MoPubRewardedVideos.hasRewardedVideo(adUnitId));
            setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            // For example, if initialized for unit A and configuration now says B, initSdk
            // re-reads configuration: adUnitId becomes B and a listener is registered for B, so
            // the load below requests B. START has already been set before this.
            if (!placementId.equals(configuration.adPlacementId)) {
                Log.i("MopubVideoServiceImpl", "update PlacementId = " + configuration.adPlacementId);
                initSdk();
            }
            // The request carries the keyword "video" and the user id; its outcome comes back
            // through the dispatcher to this instance's RewardedVideoListener.
            MoPubRewardedVideos.loadRewardedVideo(adUnitId, new MoPubRewardedVideoManager.RequestParameters("video", "", null, userId));
        }
    }

    @Override
    public final void playAd() {
        if (adUnitId == null) {
            Log.d("MopubVideoServiceImpl", "Mopub video  play，adUnitId == null");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            Log.d("MopubVideoServiceImpl", "Mopub video play，is not ready");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            Log.d("MopubVideoServiceImpl", "Mopub video  play，start play");
            Log.d("MopubVideoServiceImpl", "MoPubRewardedVideos.hasRewardedVideo(adUnitId)=" + MoPubRewardedVideos.hasRewardedVideo(adUnitId));
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
            setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        }

    }

    /**
     * The SDK cache takes precedence. While a video is cached for a non-empty ad unit id, this
     * returns READY whatever status was last set. Otherwise it returns the stored status.
     */
    @Override
    public final EnumAdStatus getAdStatus() {
        if (!TextUtils.isEmpty(adUnitId) && MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            return EnumAdStatus.AD_STATUS_LOAD_LOAD_READY;
        } else {
            return super.getAdStatus();
        }
    }

    @Override
    public final String getAdTag() {
        return "MopubVideoServiceImpl";
    }

    /**
     * Instances are created only inside initSdk, which registers each one in LISTENERS; every
     * callback maps one SDK event to one status on the enclosing service.
     */
    class RewardedVideoListener implements MoPubRewardedVideoListener {

        private RewardedVideoListener() {
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoLoadSuccess,adUnitId=" + adUnitId);
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoLoadFailure,adUnitId=" + adUnitId + ",errorCode=" + errorCode.toString());
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL);

        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoStarted,adUnitId=" + adUnitId);
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoPlaybackError,adUnitId=" + adUnitId + ",errorCode=" + errorCode.toString());
            setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR);

        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            Log.i("MopubVideoServiceImpl", "onClicked");
            setStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoClosed,adUnitId=" + adUnitId);
            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);

        }

        /**
         * COMPLETE is reported without reading the reward or the set of rewarded ids.
         */
        @Override
        public void onRewardedVideoCompleted(Set<String> rewardedAdUnitIds, MoPubReward reward) {
            Log.d("MopubVideoServiceImpl", "Mopub video onRewardedVideoCompleted");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
        }
    }
}
