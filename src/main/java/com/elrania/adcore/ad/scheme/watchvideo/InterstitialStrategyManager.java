/*
 * Builds interstitial ad configurations for one ad position and drives their loading, then relays
 * load and play events to a single strategy listener. Callers must assign managerService, activity
 * and strategyListener on the shared instance before calling loadAdsByType. loadAdsByType records
 * the position, rebuilds the configuration list (blacklist filter, supported-code filter, builder)
 * and pushes it to managerService, then asks managerService to load. The two anonymous callback
 * objects forward events, log analytics labels built from provider type, position and placement
 * id, and start a fresh load after every successful show.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

import android.app.Activity;
import android.util.Log;

import com.elrania.adcore.utils.EventConstant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;
import me.elrania.baseadlibrary.config.abstracts.AbstractAdInstanceConfigManagerCallbackListener;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/**
 * Only one instance is meant to exist, reached through getInstance, so all public fields act as
 * shared state for every caller.
 */
public class InterstitialStrategyManager {
    public ADInstanceProxyManagerService managerService;
    /**
     * Holds the ad position, not a provider code, and is set by loadAdsByType; placement lookups
     * and analytics labels read it.
     */
    public int adType;
    /**
     * A weak reference, so a destroyed Activity can be collected; once it has been, get() yields
     * null and builders receive a null activity.
     */
    public WeakReference<Activity> activity;
    private InterstitialCacheListener cacheListener;
    public VideoInterstitialStategyListener strategyListener;

    /**
     * Holds provider codes to exclude. While it is empty, filterBlackList passes every code
     * through unchanged.
     */
    private List<Integer> blackList = new ArrayList<>();
    /**
     * Copied into every configuration's loadTimeout, in milliseconds.
     */
    private int loadTimeout = 30 * 1000;

    /**
     * The holder class is initialized only on first access, and JVM class initialization makes
     * that creation happen once, even across threads.
     */
    public static InterstitialStrategyManager getInstance() {
        return InterstitialStrategyManager.CheckinStrategyManagerHolder.instance;
    }

    /**
     * Does nothing until managerService is assigned. The parameter shadows the field, but
     * loadAdsByType sets the field to the same value first, so placement lookups match.
     */
    public void resetConfig(int adType) {
        Log.i("InterstitialManager", "resetConfig managerService = " + managerService);
        if (this.managerService != null) {
            List<Integer> list = VideoInterstitialConfig.getInstance().getInterstitialAdList(adType);
            managerService.updateConfigurations(buildConfigurations(list));
        }
    }
    /**
     * Walks the filtered list in order and drops codes that createConfiguration rejects. For
     * example, [28, 118, 1236] with an empty blacklist yields configurations for 28 and 1236 only,
     * because 118 is not in the accepted switch.
     */
    public List<AdInstanceConfiguration> buildConfigurations(List<Integer> srcList)
    {
        Log.i("InterstitialManager", "initAdConfigurations");
        List<AdInstanceConfiguration> ret = new ArrayList<>();
        // Keep the order of the filtered list
        for(int type : filterBlackList(srcList, blackList))
        {
            Log.i("InterstitialManager", "getAdInstanceConfigurationByType adType = " + type);
            AdInstanceConfiguration config = createConfiguration(type);
            if (config != null) ret.add(config);
        }

        return ret;
    }

    /**
     * Only the listed codes produce a configuration, and any other code returns null so that
     * buildConfigurations skips it.
     */
    private AdInstanceConfiguration createConfiguration(int adtype){
        AdInstanceConfiguration result = null;
        switch (adtype) {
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
                result = createInterstitialConfiguration(adtype);
                break;
            default:
                break;
        }
        return result;
    }

    public AdInstanceConfiguration createInterstitialConfiguration(int adtype) {
        AdInstanceConfiguration.Builder builder = newConfigBuilder(adtype);
        builder.providerSetting = VideoInterstitialConfig.getInstance().getProviderSetting(String.valueOf(adtype));
        // The revenue key joins the provider code and the placement id, for example provider 28
        // with placement "abc" gives "28_abc". This overrides the default revenue of 3 set in
        // newConfigBuilder.
        String key = adtype + "_" + VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adtype, this.adType);
        builder.revenue = VideoInterstitialConfig.getInstance().getRevenue(key);
        //将所有类型都设置为 AD_TYPE_INTERSTITIAL
        builder.adType = EnumAdType.AD_TYPE_INTERSTITIAL;
        return builder.build();
    }

    /**
     * The parameter adType is the provider code, while this.adType is the position. Placement
     * lookups need both values.
     */
    private AdInstanceConfiguration.Builder newConfigBuilder(int adType) {
        AdInstanceConfiguration.Builder builder = new AdInstanceConfiguration.Builder();
        // Throws NullPointerException if the activity field was never assigned.
        builder.activity = activity.get();
        builder.appKey = VideoInterstitialConfig.getInstance().getPlacementIdByType(adType);
        builder.userId = VideoInterstitialConfig.getInstance().userIdKey;                        //用于设置USER_ID
        // The builder returned by setAdPlacementId is kept, so later assignments go to that
        // object.
        builder = builder.setAdPlacementId(VideoInterstitialConfig.getInstance().getInterstitialPlacementId(adType, this.adType));
        builder.autoPlay = false;
        builder.muted = false;
        builder.debugMode = false;
        builder.adPosition = this.adType;
        builder.timeoutEnabled = true;
        builder.loadTimeout = loadTimeout;
        builder.adProviderType = adType;
        builder.revenue = 3;
        // Gets null for codes with no entry in AdInstanceClassMapManager.
        builder.instanceClass = AdInstanceClassMapManager.getInstanceClass(adType);
        return builder;
    }

    /**
     * Drops an original code when its group matches the group of any blacklisted code, and keeps
     * the order of survivors. For example, blacklist [34] with originals [28, 1236] gives [1236],
     * because 28 and 34 both map to group 28.
     */
    private static List<Integer> filterBlackList(List<Integer> originalAdList, List<Integer> blackAdList) {
        List<Integer> ret = new ArrayList<>();
        // Copying means the returned list is never the caller's own list, even when the blacklist
        // is empty.
        List<Integer> tmp = new ArrayList<>(originalAdList);
        if (blackAdList.size() > 0) {
            for (Integer original : originalAdList) {
                boolean isBlack = false;
                for (Integer black : blackAdList) {
                    if (getAdTypeGroup(black) == getAdTypeGroup(original)) {
                        isBlack = true;
                        break;
                    }
                }
                if (!isBlack) {
                    ret.add(original);
                }
            }
        } else {
            ret = tmp;
        }
        Log.i("InterstitialManager", "filterAdListWithBlackList originalAdList = " + Arrays.toString(originalAdList.toArray()) +"  blackAdList = " + Arrays.toString(blackAdList.toArray()) + "  resultAdList = " + Arrays.toString(ret.toArray()));
        return ret;
    }

    /**
     * Folds related codes into one group: 28 and 34 become 28, and 3, 22 and 33 become 3. Every
     * other code is its own group.
     */
    private static int getAdTypeGroup(int adType) {
        int ret;
        switch (adType) {
            case 28:
            case 34:
                ret = 28;
                break;
            case 3:
            case 22:
            case 33:
                ret = 3;
                break;
            default:
                ret = adType;
                break;
        }
        return ret;
    }


    public AdLoadCallbackListener adLoadCallbackListener = new AdLoadCallbackListener() {
        @Override
        public void onLoadStart(AdInstanceConfiguration adInstanceConfiguration) {
            Log.i("InterstitialManager", "onAdLoadStart_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (strategyListener != null) {
                strategyListener.onAdLoadStart(adInstanceConfiguration);
            }
        }

        @Override
        public void onLoadError(ErrorMsg errorMsg) {
            // The failed configuration comes from the error object, not from a parameter.
            Log.i("InterstitialManager", "onAdLoadError=" + errorMsg.toString());
            if (strategyListener != null) {
                strategyListener.onAdLoadFailed(errorMsg.adInstanceConfiguration);
            }
        }

        @Override
        public void onLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration) {
            Log.i("InterstitialManager", "onAdLoadSucceeded_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (strategyListener != null) {
                strategyListener.onAdLoadSucceeded(adInstanceConfiguration);
            }
            if (cacheListener != null) {
            }
        }
    };
    public AdPlayCallbackListener adPlayCallbackListener = new AdPlayCallbackListener() {
        @Override
        public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {
            if (strategyListener != null) {
                strategyListener.onAdClicked(adInstanceConfiguration);
                // The click event is logged only when a strategy listener is set.
                EventConstant.logEvent("adInterstitialCategory", "click", EventConstant.buildLabel(adInstanceConfiguration.adProviderType, adType, adInstanceConfiguration.adPlacementId));
            }
        }

        @Override
        public void onPlayStart(AdInstanceConfiguration adInstanceConfiguration) {
            Log.i("InterstitialManager", "onAdPlayStart_adProviderType=" + adInstanceConfiguration.adProviderType);
            // Logged whether or not a strategy listener is set. The empty-string concatenation
            // turns the placement id into a String.
            EventConstant.logEvent("adInterstitialCategory", "show_start", EventConstant.buildLabel(adInstanceConfiguration.adProviderType, adType, adInstanceConfiguration.adPlacementId + ""));
        }

        @Override
        public void onPlayComplete(AdInstanceConfiguration adInstanceConfiguration) {
            Log.i("InterstitialManager", "onAdEnded_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (strategyListener != null) {
                strategyListener.onAdEnded(adInstanceConfiguration);
            }
        }

        @Override
        public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {
            Log.i("InterstitialManager", "onAdClosed_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (strategyListener != null) {
                strategyListener.onAdClosed(adInstanceConfiguration);
                EventConstant.logEvent("adInterstitialCategory", "close", EventConstant.buildLabel(adInstanceConfiguration.adProviderType, adType, adInstanceConfiguration.adPlacementId));
            }
        }

        @Override
        public void onPlaying(AdInstanceConfiguration adInstanceConfiguration) {
            Log.i("InterstitialManager", "onAdPlaySucceeded_adProviderType=" + adInstanceConfiguration.adProviderType);
            if (strategyListener != null) {
                strategyListener.onAdPlaySucceeded(adInstanceConfiguration);
                EventConstant.logEvent("adInterstitialCategory", "show_success", EventConstant.buildLabel(adInstanceConfiguration.adProviderType, adType, adInstanceConfiguration.adPlacementId));
                // Starts loading replacements for the same position right after a show succeeds,
                // which also rebuilds the configurations first.
                loadAdsByType(adType);
                LastPlayAd lastPlayAd = new LastPlayAd(adInstanceConfiguration.adProviderType);
                // Records the provider and the current time of this show, after the reload has
                // been requested.
                VideoInterstitialConfig.getInstance().addLastPlayedInterstitialAd(lastPlayAd);
            }
        }

        @Override
        public void onPlayError(ErrorMsg errorMsg) {
            // Only logs the error.
            Log.i("InterstitialManager", "onAdPlayError_" + errorMsg.toString());
        }
    };

    /**
     * The order matters: the field is set before resetConfig so that configurations use the new
     * position. Without a managerService, nothing is rebuilt or loaded.
     */
    public void loadAdsByType(int adType) {
        this.adType = adType;
        resetConfig(adType);
        if (managerService == null) {
            return;
        }
        // This list is read directly from config without the blacklist filter, which applies only
        // to the configurations pushed in resetConfig.
        List<Integer> list = VideoInterstitialConfig.getInstance().getInterstitialAdList(adType);
        AbstractAdInstanceConfigManagerCallbackListener callbackListener = new AbstractAdInstanceConfigManagerCallbackListener() {
            @Override
            public void onLoadEnd(AdInstanceLoadAndPlayManagerData data) {
                Log.i("InterstitialManager", "load onAdsLoadEnd load count = " + data.loadSucceedTimes);
                // onAdsLoadEnd fires only when no ad succeeded during the load pass.
                if (data.loadSucceedTimes == 0) {
                    if (strategyListener != null) {
                        strategyListener.onAdsLoadEnd();
                    }
                }
            }
        };
        managerService.loadManager.loadAllAds(1, list, callbackListener);

    }

    /**
     * Lazy-initialization holder for the shared instance.
     */
    static class CheckinStrategyManagerHolder {
        public static InterstitialStrategyManager instance = new InterstitialStrategyManager();
    }
}
