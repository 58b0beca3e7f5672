/*
 * Holds one ad instance's settings in public fields, usually filled by Builder.build(), which
 * derives the fields a caller does not give. The proxy manager reads adType, adProviderType and
 * adPlacementId to name the daily counters, and maxPlayTimes, periodMillis and playTimesData for
 * the rolling-window limits.
 */
package me.elrania.baseadlibrary.config.data;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdType;

/** Everything one ad instance needs: network keys, placement, limits and reload rules. */
public class AdInstanceConfiguration {
    public Activity activity;
    public Context context;
    /** The network's app key; appId, key and sdkKey carry the same value under the names the networks read. */
    public String appKey;
    public String appId;
    public String key;
    public String sdkKey;
    /** The ad unit shown; placementId carries the same value for the networks that read that name. */
    public String adPlacementId;
    public String placementId;
    public String userId;
    public boolean logEnabled;
    public Map<String, Object> extraParams;
    public Object providerSetting;
    public String adInstanceName;
    public String adConfigKey;
    /**
     * 0 when the builder's timeoutEnabled was false.
     */
    public long loadTimeoutMillis;
    public boolean isDelayInitUntilLoad;
    /**
     * Keys the per-provider play records, and with adType and adPlacementId it names the daily
     * counters.
     */
    public int adProviderType;
    public EnumAdType adType;
    public int adPosition;
    public int revenue;
    public boolean autoPlay;
    public boolean muted;
    public boolean debugMode;
    public boolean disableCache;
    /**
     * A raw Class; AdInstanceGenerator builds it with the no-argument constructor only if it
     * implements AdInstanceService.
     */
    public Class instanceClass;
    public AdLoadCallbackListener adLoadCallbackListener;
    public AdPlayCallbackListener adPlayCallbackListener;
    public long specialPreloadDelayTime;
    public boolean reloadSelfAfterClose;
    public boolean preloadNextAfterClose;
    public boolean reloadSelfAfterLoadError;
    /**
     * The default Integer.MAX_VALUE puts no real cap on plays; 0 blocks every load and play of
     * this instance.
     */
    public int maxPlayTimes = Integer.MAX_VALUE;
    /**
     * The window for maxPlayTimes; the default Long.MAX_VALUE counts every recorded play and makes
     * the proxy keep its records for good.
     */
    public long periodMillis = Long.MAX_VALUE;
    /**
     * Per-day caps; 0 or less turns a check off.
     */
    public int limitPerProvider;
    public int limitPerPlacement;
    public VideoAdInstancePlayTimesData playTimesData;

    @Override
    public String toString() {
        return adInstanceName + "{provider=" + adProviderType + ", type=" + adType + ", placement=" + adPlacementId + "}";
    }

    /**
     * Callers set the public fields directly; only setAdPlacementId returns the builder for
     * chaining.
     */
    public static class Builder {
        public Activity activity;
        public String appKey;
        public String userId;
        public String adPlacementId;
        public boolean autoPlay;
        public boolean muted;
        public boolean debugMode;
        public int adPosition;
        public boolean timeoutEnabled;
        /** Milliseconds; used only with timeoutEnabled. */
        public int loadTimeout;
        public int adProviderType;
        public int revenue;
        public Class instanceClass;
        public Object providerSetting;
        public EnumAdType adType;
        public int maxPlayTimes = Integer.MAX_VALUE;
        public long periodMillis = Long.MAX_VALUE;
        public Map<String, Object> extraParams;
        public boolean reloadSelfAfterClose;
        public boolean preloadNextAfterClose;
        public boolean reloadSelfAfterLoadError;
        public boolean delayInitUntilLoad;
        public boolean disableCache;
        public int limitPerProvider;
        public int limitPerPlacement;
        public VideoAdInstancePlayTimesData playTimesData;

        public Builder setAdPlacementId(String adPlacementId) {
            this.adPlacementId = adPlacementId;
            return this;
        }

        public AdInstanceConfiguration build() {
            AdInstanceConfiguration c = new AdInstanceConfiguration();
            c.activity = activity;
            // Null when no activity is set.
            c.context = activity == null ? null : activity.getApplicationContext();
            // One key fills all four names, so they can't disagree.
            c.appKey = c.appId = c.key = c.sdkKey = appKey;
            c.adPlacementId = c.placementId = adPlacementId;
            c.userId = userId;
            // Logging follows debugMode; the builder has no separate switch for it.
            c.logEnabled = debugMode;
            c.extraParams = extraParams;
            c.providerSetting = providerSetting;
            // E.g. with no class and provider 3 the name is "ad_3".
            c.adInstanceName = instanceClass != null ? instanceClass.getSimpleName() : "ad_" + adProviderType;
            // E.g. provider 3, position 1 and placement "p1" give "3_1_p1"; a null placement gives
            // "3_1_null".
            c.adConfigKey = adProviderType + "_" + adPosition + "_" + adPlacementId;
            // The int milliseconds widen to long; a disabled timeout stores 0.
            c.loadTimeoutMillis = timeoutEnabled ? loadTimeout : 0;
            c.isDelayInitUntilLoad = delayInitUntilLoad;
            c.adProviderType = adProviderType;
            c.adType = adType;
            c.adPosition = adPosition;
            c.revenue = revenue;
            c.autoPlay = autoPlay;
            c.muted = muted;
            c.debugMode = debugMode;
            c.disableCache = disableCache;
            c.instanceClass = instanceClass;
            c.reloadSelfAfterClose = reloadSelfAfterClose;
            c.preloadNextAfterClose = preloadNextAfterClose;
            c.reloadSelfAfterLoadError = reloadSelfAfterLoadError;
            c.maxPlayTimes = maxPlayTimes;
            c.periodMillis = periodMillis;
            c.limitPerProvider = limitPerProvider;
            c.limitPerPlacement = limitPerPlacement;
            c.playTimesData = playTimesData;
            return c;
        }
    }
}
