/*
 * Holds shared state for video ad playback and turns ad type numbers into AdInstanceConfiguration
 * objects for the proxy manager service. initAdConfigurations maps each requested type through
 * getAdInstanceConfiguration, which adds interstitial or video settings on top of
 * createConfigBuilder's shared ones, all read from VideoInterstitialConfig. playAds and reloadAds
 * hand filterVideoAdList's output to the load manager, while playCallback and loadCallback forward
 * events to the listener field and log analytics events. proxyManagerService and activityRef must
 * be set on the singleton before configurations are built or ads are loaded or played.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elrania.adcore.utils.EventConstant;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.ad.scheme.data.VideoListLimitData;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

public class WatchVideoStrategy {

    /**
     * Must be set before reloadAds, playAds or the LoadAndPlayListener fallback run, because each
     * of them dereferences its loadManager without a null check; hasAvailableAd alone tolerates
     * null.
     */
    public ADInstanceProxyManagerService proxyManagerService;

    public Context context;
    /**
     * A weak reference does not keep the Activity reachable; once it is collected, get() yields
     * null and new builders receive a null activity.
     */
    public WeakReference<Activity> activityRef;
    public VideoInterstitialStategyListener listener;
    /**
     * Used as adPosition, as a key for placement id lookups, and as the placement in every logged
     * analytics event.
     */
    public int placement;
    public List<Integer> adTypeList;
    /**
     * Reset to true at the start of each initAdConfigurations call and set false once a
     * configuration is built, so only the first configuration of a call gets delayInitUntilLoad
     * false.
     */
    private boolean autoLoad = true;
    // 广告加载超时时间，单位秒
    public int timeoutSeconds = 30;
    // 在取广告实例时，移除黑名单中的广告
    private List<Integer> blackAdList = new ArrayList<>();
    // 视频类型列表
    public List<Integer> videoAdTypes;
    /**
     * Copied into every configuration built by createConfigBuilder.
     */
    private boolean disableCache = false;

    /**
     * The JVM creates the instance when getInstance first touches this holder class, and class
     * initialization guarantees that creation happens once.
     */
    static final class WatchVideoStrategyHolder {
        public static WatchVideoStrategy instance = new com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy();
    }

    public static WatchVideoStrategy getInstance() {
        return WatchVideoStrategyHolder.instance;
    }


    /**
     * 视频播放回调的监听器
     */
    public AdPlayCallbackListener playCallback = new AdPlayCallbackListener() {
        @Override
        public void onPlaying(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdPlaySucceeded_adProviderType=" + config.adProviderType);
            if (listener != null) {
                listener.onAdPlaySucceeded(config);
            }

            // Success, close, click and start events are logged under videoCategory whether or not
            // a listener is set.
            EventConstant.logEvent("videoCategory",
                    "show_success",
                    EventConstant.buildEventParams(config.adProviderType, placement, "" + config.adPlacementId));
        }

        @Override
        public void onPlayError(ErrorMsg errorMsg) {
            Log.i("WatchVideoStrategy", "onAdPlayError_" + errorMsg.toString());
            if (listener != null) {
                // The listener receives the configuration carried in the error, not the ErrorMsg
                // itself, so it does not see the error details.
                listener.onAdPlayFailed(errorMsg.adInstanceConfiguration);
            }
        }

        @Override
        public void onPlayClosed(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdClosed_adProviderType=" + config.adProviderType);
            // hasAvailableAd is evaluated here only for the log line; its result does not change
            // what happens next.
            Log.i("WatchVideoStrategy", "onAdClosed hasAvailable = " + hasAvailableAd());
            if (listener != null) {
                listener.onAdClosed(config);
                // Reloading here happens only when a listener is registered; configurations from
                // createConfigBuilder also set reloadSelfAfterClose independently of this call.
                reloadAds();
            }

            EventConstant.logEvent("videoCategory",
                    "close",
                    EventConstant.buildEventParamsByType(config.adProviderType, placement, config.adPlacementId));
        }

        @Override
        public void onAdClick(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdClicked_adProviderType=" + config.adProviderType);
            if (listener != null) {
                listener.onAdClicked(config);
            }

            EventConstant.logEvent("videoCategory",
                    "click",
                    EventConstant.buildEventParamsByType(config.adProviderType, placement, config.adPlacementId));
        }

        @Override
        public void onPlayStart(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdPlayStart_adProviderType=" + config.adProviderType);

            EventConstant.logEvent("videoCategory",
                    "show_start",
                    EventConstant.buildEventParamsByType(config.adProviderType, placement, config.adPlacementId));

            // Recorded at play start rather than on completion, so a video closed before it ends
            // still counts as last played in VideoInterstitialConfig.
            VideoInterstitialConfig.getInstance().addLastPlayedVideoAd(new LastPlayAd(config.adProviderType));
        }

        @Override
        public void onPlayComplete(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdEnded_adProviderType=" + config.adProviderType);
            if (listener != null) {
                listener.onAdEnded(config);
            }
        }
    };

    /**
     * 视频加载回调的接口
     */
    public AdLoadCallbackListener loadCallback = new AdLoadCallbackListener() {
        @Override
        public void onLoadStart(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdLoadStart_adProviderType=" + config.adProviderType);
            if (listener != null) {
                listener.onAdLoadStart(config);
            }
        }

        @Override
        public void onLoadSucceeded(AdInstanceConfiguration config) {
            Log.i("WatchVideoStrategy", "onAdLoadSucceeded_adProviderType=" + config.adProviderType);
            if (listener != null) {
                listener.onAdLoadSucceeded(config);
            }
        }

        @Override
        public void onLoadError(ErrorMsg errorMsg) {
            Log.i("WatchVideoStrategy", "onAdLoadError=" + errorMsg.toString());
            if (listener != null) {
                listener.onAdLoadFailed(errorMsg.adInstanceConfiguration);
            }
        }
    };

    /**
     * 根据配置中的播放次数限制构建 VideoListLimitData
     *
     * @return VideoListLimitData
     */
    public final VideoListLimitData createVideoListLimitData() {
        // The limit is read from the config on every call, so a changed playTimesLimit shows up in
        // the next VideoListLimitData.
        VideoInterstitialConfig config = VideoInterstitialConfig.getInstance();
        int playTimesLimitConfig = config.playTimesLimit;
        return new VideoListLimitData(playTimesLimitConfig, "WatchVideoStrategy");
    }


    public final void reloadAds() {
        // Loads all filtered video types with no callback listener, so load results are not
        // reported through this method.
        proxyManagerService.loadManager.loadAllAds(2, filterVideoAdList(), null);
    }

    /**
     * Plays a cached video; with none, LoadAndPlayListener loads one and plays it.
     */
    public final void playAds() {
        // A fresh LoadAndPlayListener per call holds this strategy, letting its fallback reuse the
        // same proxy manager and video type filter.
        proxyManagerService.loadManager.playAllAds(new LoadAndPlayListener(this), filterVideoAdList());
    }

    /**
     * 初始化广告配置列表，类型 98 会展开为第二个列表中经黑名单过滤后的广告类型
     *
     * @return List<AdInstanceConfiguration>
     */
    public final List<AdInstanceConfiguration> initAdConfigurations(List<Integer> adTypeList, List<Integer> blackAdList) {
        Log.i("WatchVideoStrategy", "initAdConfigurations");
        List<AdInstanceConfiguration> adInstanceConfigurations = new ArrayList<>();
        // Resetting here makes the first configuration built in this call use delayInitUntilLoad
        // false; each later one in the same call gets true.
        autoLoad = true;
        for (Integer e : adTypeList) {
            // Comparing the Integer e with the int 98 unboxes it, so a null element in adTypeList
            // throws NullPointerException.
            if (e == 98) {
                // The parameter is replaced by its copy filtered against the field blackAdList;
                // for example, parameter [3, 22, 110] with field [33] gives [110], because 3, 22
                // and 33 all normalize to 3.
                blackAdList = filterBlackList(blackAdList, this.blackAdList);
                for (Integer adType : blackAdList) {
                    AdInstanceConfiguration config = getAdInstanceConfiguration(adType);
                    if (config != null) {
                        adInstanceConfigurations.add(config);
                        autoLoad = false;
                    }
                }
            } else {
                AdInstanceConfiguration config = getAdInstanceConfiguration(e);
                if (config != null) {
                    adInstanceConfigurations.add(config);
                    autoLoad = false;
                }
            }
        }
        return adInstanceConfigurations;
    }

    /**
     * 从视频类型列表中筛选出视频广告类型
     *
     * @return 返回需要调用的视频列表类型
     */
    public final List<Integer> filterVideoAdList() {
        // Always returns a new list, empty when videoAdTypes is null, keeping order and
        // duplicates; for example [1, 3, 1242, 3] gives [3, 1242, 3].
        List<Integer> videoAdList = new ArrayList<>();
        if (videoAdTypes == null) {
            return videoAdList;
        }
        for (int adType : videoAdTypes) {
            switch (adType) {
                // These fourteen values are the same set getAdInstanceConfiguration builds as
                // video configurations, so the two switches must change together to stay
                // consistent.
                case 3:
                case 4:
                case 6:
                case 36:
                case 110:
                case 118:
                case 120:
                case 327:
                case 1237:
                case 1242:
                case 1245:
                case 1250:
                case 1252:
                case 1257:
                    videoAdList.add(adType);
                    break;
                default:
                    break;
            }
        }
        Log.i("WatchVideoStrategy",
                "generalVideoAdList videoAdList = " + Arrays.toString(videoAdList.toArray()));
        return videoAdList;
    }

    /**
     * 根据adType获取对应的AdInstanceConfiguration对象
     *
     * @param adType 广告类型
     * @return AdInstanceConfiguration 对应的实例
     */
    private AdInstanceConfiguration getAdInstanceConfiguration(int adType) {
        Log.i("WatchVideoStrategy", "getAdInstanceConfigurationByType adType = " + adType);
        // Types without a registered instance class yield null before the switch, and
        // initAdConfigurations skips null results.
        if (!AdInstanceClassMapManager.hasInstanceClass(adType)) {
            return null;
        }
        switch (adType) {
            // 按插屏广告构造
            case 1:
            case 28:
            case 111:
            case 130:
            case 326:
            case 1231:
            case 1236:
            case 1238:
            case 1239:
            case 1241:
            case 1246:
            case 1251:
            case 1253:
            case 1258:
                return buildInterstitialConfiguration(adType);
            // 按视频广告构造
            case 3:
            case 4:
            case 6:
            case 36:
            case 110:
            case 118:
            case 120:
            case 327:
            case 1237:
            case 1242:
            case 1245:
            case 1250:
            case 1252:
            case 1257:
                return buildVideoConfiguration(adType);
            // Any other type, for example 34, returns null even when an instance class is
            // registered, so it is never configured.
            default:
                return null;
        }
    }

    /**
     * 构造插屏广告实例的配置对象
     *
     * @param adType 广告类型
     * @return AdInstanceConfiguration
     */

    private AdInstanceConfiguration buildInterstitialConfiguration(int adType) {
        // The placement id set here is the same interstitial id createConfigBuilder already
        // assigned, so interstitial and shared settings agree.
        AdInstanceConfiguration.Builder builder = createConfigBuilder(adType).setAdPlacementId
                (VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adType, placement));
        builder.limitPerProvider = VideoInterstitialConfig.getInstance().getInterstitialAdLimitByProviderType(adType + "");
        // The per-placement limit key joins type and placement id with an underscore; type 28 with
        // placement id abc gives the key 28_abc.
        builder.limitPerPlacement = VideoInterstitialConfig.getInstance().getInterstitialAdLimitByPlacementId(adType + "_" + VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adType, placement));
        builder.adType = EnumAdType.AD_TYPE_INTERSTITIAL;
        return builder.build();
    }

    /**
     * 构造视频广告实例的配置对象
     *
     * @param adType 广告类型
     * @return AdInstanceConfiguration
     */
    private AdInstanceConfiguration buildVideoConfiguration(int adType) {
        // Replaces the interstitial placement id set in createConfigBuilder with the video
        // placement id for the same type and placement.
        AdInstanceConfiguration.Builder builder = createConfigBuilder(adType).setAdPlacementId
                (VideoInterstitialConfig.getInstance().getVideoPlacementId(adType, placement));
        // Only video configurations carry playTimesData; interstitial ones leave it at the
        // builder's default.
        builder.playTimesData = VideoInterstitialConfig.getInstance().getVideoPlayLimit(adType);
        builder.limitPerProvider = VideoInterstitialConfig.getInstance().getVideoAdLimitByProviderType(adType + "");
        builder.limitPerPlacement = VideoInterstitialConfig.getInstance().getVideoAdLimitByPlacementId(adType + "_" + VideoInterstitialConfig.getInstance().getVideoPlacementId(adType, placement));
        builder.adType = EnumAdType.AD_TYPE_VIDEO;

        return builder.build();
    }

    /**
     * 创建通用基础的广告对象配置项
     *
     * @param adType 广告类型
     * @return 配置好通用项的 Builder
     */
    private AdInstanceConfiguration.Builder createConfigBuilder(int adType) {
        AdInstanceConfiguration.Builder builder = new AdInstanceConfiguration.Builder();
        // Throws NullPointerException if activityRef was never assigned; a collected Activity
        // instead gives a null activity.
        builder.activity = activityRef.get();
        builder.appKey = VideoInterstitialConfig.getInstance().getPlacementIdByType(adType);
        builder.userId = VideoInterstitialConfig.getInstance().userIdKey;
        AdInstanceConfiguration.Builder insBuilder = builder.setAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adType, placement));
        insBuilder.adPosition = placement;
        // Converts seconds to milliseconds: the default 30 gives 30000.
        insBuilder.loadTimeout = timeoutSeconds * 1000;
        insBuilder.adProviderType = adType;
        insBuilder.maxPlayTimes = VideoInterstitialConfig.getInstance().getMaxPlayTimes(adType);
        insBuilder.periodMillis = VideoInterstitialConfig.getInstance().getPeriodMillis(adType);
        insBuilder.timeoutEnabled = true;
        AdInstanceConfiguration.Builder bu = insBuilder;
        bu.extraParams = VideoInterstitialConfig.getInstance().getParamsByType(adType);
        // Every configuration reloads itself after close or load error and preloads the next ad
        // after close, independent of the listener-gated reloadAds in playCallback.
        bu.reloadSelfAfterClose = true;
        bu.preloadNextAfterClose = true;
        bu.reloadSelfAfterLoadError = true;
        // delayInitUntilLoad is always set to the inverse of autoLoad.
        if (autoLoad) {
            bu.delayInitUntilLoad = false;
        } else {
            bu.delayInitUntilLoad = true;
        }
        bu.disableCache = disableCache;
        bu.instanceClass = AdInstanceClassMapManager.getInstanceClass(adType);
        return bu;
    }

    /**
     * 根据黑名单过滤广告类型
     *
     * @param originalAdList 原始广告列表
     * @param blackAdList    配置的黑名单列表
     * @return 过滤后的广告列表
     */
    private static List<Integer> filterBlackList(List<Integer> originalAdList, List<Integer> blackAdList) {
        List<Integer> resultAdList = new ArrayList<>();
        // The copy is what is returned when the blacklist is empty, so the result is never the
        // caller's list and can be changed without touching originalAdList.
        List<Integer> copyOriginalAdList = new ArrayList<>(originalAdList);
        if (blackAdList.size() > 0) {
            // Kept entries keep their order and duplicates; a null element in either list throws
            // NullPointerException when unboxed to int.
            for (int adType : originalAdList) {
                boolean isBlack = false;
                for (int blackAdType : blackAdList) {
                    // Matching is by normalized group, so blacklisting 28 also removes 34, and
                    // blacklisting 22 also removes 3 and 33.
                    if (normalizeAdType(blackAdType) == normalizeAdType(adType)) {
                        isBlack = true;
                        break;
                    }
                }
                if (!isBlack) {
                    resultAdList.add(adType);
                }
            }
        } else {
            resultAdList = copyOriginalAdList;
        }

        Log.i("WatchVideoStrategy", "filterAdListWithBlackList originalAdList = " + Arrays
                .toString(originalAdList.toArray())
                + "  blackAdList = " + Arrays.toString(blackAdList.toArray()) + "  resultAdList = " + Arrays.toString
                (resultAdList.toArray()));
        return resultAdList;
    }

    /**
     * 判断当前是否有已加载完成且可用的视频广告实例
     *
     * @return true: 有广告， false: 无广告
     */
    public final boolean hasAvailableAd() {
        // Stops at the first video instance that is load-ready and for which
        // proxyManagerService.loadManager.isPlayIntercepted returns false. Returns false when proxyManagerService is null or
        // nothing matches, and a match with a negative provider type also reports false.
        int providerType = -1;
        if (proxyManagerService != null) {
            Iterator iterator = CheckUtils.getSnapshot(proxyManagerService.loadManager.managerData.adInstanceServiceQueue).iterator();
            while (iterator.hasNext()) {
                AdInstanceService service = (AdInstanceService) iterator.next();
                if (service.getAdInstanceConfiguration().adType == EnumAdType.AD_TYPE_VIDEO
                        && service.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY
                        && !proxyManagerService.loadManager.isPlayIntercepted(service)) {
                    providerType = service.getAdInstanceConfiguration().adProviderType;
                    break;
                }
            }
        }
        return providerType >= 0;
    }

    /**
     * 将同一类的广告类型归为同一个值，用于黑名单比较
     */
    static private int normalizeAdType(int adTypeInfo) {
        // Only 28 and 34 form one group and 3, 22 and 33 another; every other type is its own
        // group, for example 110 stays 110.
        if (adTypeInfo == 28 || adTypeInfo == 34) {
            return 28;
        }
        if (adTypeInfo == 3 || adTypeInfo == 22 || adTypeInfo == 33) {
            return 3;
        }
        return adTypeInfo;
    }
}
