/*
 * Receives load and play events that InterstitialStrategyManager forwards from its loader and
 * player callbacks, each carrying the affected ad configuration. onAdsLoadEnd takes no
 * configuration, and the manager calls it only when a whole load pass finished with zero
 * successful loads.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public interface VideoInterstitialStategyListener  {
    /**
     * Called from the manager's onLoadStart before the network reports any result.
     */
    void onAdLoadStart(AdInstanceConfiguration adInstanceConfiguration);

    void onAdLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration);//prepare success

    void onAdLoadFailed(AdInstanceConfiguration adInstanceConfiguration); //prepare failed

    void onAdPlayFailed(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告显示成功
     */
    void onAdPlaySucceeded(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告关闭之后的回调
     */
    void onAdClosed(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告播放完成之后的回调
     */
    void onAdEnded(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 广告播放点击回调
     */
    void onAdClicked(AdInstanceConfiguration adInstanceConfiguration);

    /**
     * 所有广告加载完毕
     */
    void onAdsLoadEnd();
}
