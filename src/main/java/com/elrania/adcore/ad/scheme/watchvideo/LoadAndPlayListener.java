/*
 * Handles the end of a play round started by WatchVideoStrategy.playAds. When nothing played, it
 * asks the strategy's load manager to load and play one ad from the strategy's filtered video
 * types. If that second round also plays nothing, it tells the strategy's listener through
 * onAdsLoadEnd.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

import android.util.Log;

import java.util.List;

import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;
import me.elrania.baseadlibrary.config.abstracts.AbstractAdInstanceConfigManagerCallbackListener;

/**
 * When a play round reports a play count of zero, this retries once with the video types.
 */
public class LoadAndPlayListener extends AbstractAdInstanceConfigManagerCallbackListener {

    /**
     * Fields are read only when a round ends, so the listener and proxyManagerService used are
     * whatever the strategy holds at that moment, not at construction.
     */
    final WatchVideoStrategy strategy;

    public LoadAndPlayListener(WatchVideoStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onPlayEnd(AdInstanceLoadAndPlayManagerData resultData) {
        // 缓存视频播放失败时，重新加载并播放
        if (resultData.playSucceedTimes == 0) {
            Log.i("WatchVideoStrategy", "loadAndPlay onAdsPlayEnd playCachedVideo failed " +
                    ", try to load and playCachedVideo");
            ADInstanceProxyManagerService proxyManagerService = strategy.proxyManagerService;
            AbstractAdInstanceConfigManagerCallbackListener callbackListener = new
                    AbstractAdInstanceConfigManagerCallbackListener() {
                        @Override
                        public void onPlayEnd(AdInstanceLoadAndPlayManagerData data) {
                            Log.i("WatchVideoStrategy", "loadAndPlay onAdsPlayEnd playCachedVideo " +
                                    "count = " + data.playSucceedTimes);
                            // The inner listener never retries, so there are at most two rounds; a
                            // round with any success, or a null strategy listener, ends without a
                            // callback.
                            if (data.playSucceedTimes == 0 && strategy.listener != null) {
                                strategy.listener.onAdsLoadEnd();
                            }
                        }
                    };
            List<Integer> videoAdList = strategy.filterVideoAdList();
            proxyManagerService.loadManager.loadOneAndPlayOne(callbackListener, videoAdList);
        }
    }
}
