// Stand-in for the Mintegral SDK's interstitial video listener (com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener).
package com.mbridge.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess();

    void onVideoLoadSuccess();

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose();

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete();

    void onAdCloseWithIVReward(boolean isComplete);

    void onEndcardShow();
}
