/*
 * Decides whether an ad instance may load or play, and counts the plays that finish. The inner
 * LoadManager answers both interception hooks with isOverLimit and hands each closed play to
 * recordPlay. Four kinds of count are kept: plays since this object was built, a per-day count per
 * provider, a per-day count per placement (both stored through SPOneDayLimitTimesUtils), and
 * in-memory timestamps per provider for rolling windows. init and updateConfigurations only pass
 * their arguments on to loadManager.
 */
package me.elrania.baseadlibrary.ad.scheme;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.scheme.data.VideoListLimitData;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;

/** A strategy's ad manager whose interception enforces the configured play limits. */
public class ADInstanceProxyManagerService {
    /**
     * The application context taken in the constructor, used for every read and write of the daily
     * counters.
     */
    private final Context context;
    private final String logTag;
    public final LoadManager loadManager = new LoadManager();
    /** Plays allowed in all while the process lives; null for no limit. */
    public VideoListLimitData videoListLimitData;
    /**
     * Counts the plays recorded since construction and is compared with videoListLimitData; it is
     * not stored, so it restarts at 0 with a new instance.
     */
    private int playedTimes;
    /**
     * Maps adProviderType to the times of its recorded plays in epoch milliseconds, so every
     * configuration with the same provider shares one list; entries are dropped only in
     * recordPlay.
     */
    private final Map<Integer, List<Long>> playTimesByProvider = new HashMap<>();
    /** How long play records are kept: at least 48 hours, or the longest period a limit has used. */
    private long retainMillis = 48 * 3600_000L;

    public ADInstanceProxyManagerService(Context context, String logTag) {
        this.context = context.getApplicationContext();
        this.logTag = logTag;
    }

    public void init(Context context, List<AdInstanceConfiguration> configurations,
                     AdLoadCallbackListener loadListener, AdPlayCallbackListener playListener) {
        loadManager.init(context, configurations, loadListener, playListener);
    }

    public void updateConfigurations(List<AdInstanceConfiguration> configurations) {
        loadManager.resetConfigurations(configurations);
    }

    /**
     * Every placement of one provider and ad type shares this key, e.g.
     * "ad_limit_provider_AD_TYPE_VIDEO_3" for provider 3.
     */
    private static String providerKey(AdInstanceConfiguration c) {
        return "ad_limit_provider_" + c.adType + "_" + c.adProviderType;
    }

    /**
     * One counter per placement, e.g. "ad_limit_placement_AD_TYPE_VIDEO_3_p1"; a null placement id
     * becomes the text "null".
     */
    private static String placementKey(AdInstanceConfiguration c) {
        return "ad_limit_placement_" + c.adType + "_" + c.adProviderType + "_" + c.adPlacementId;
    }

    /**
     * Only ever raises retainMillis. The default periodMillis of Long.MAX_VALUE raises it to
     * Long.MAX_VALUE, and from then on no play record is dropped, which the count over all time
     * needs.
     */
    private void retainFor(AdInstanceConfiguration c) {
        retainMillis = Math.max(retainMillis, c.periodMillis);
        if (c.playTimesData != null && c.playTimesData.adLimit > 0)
            retainMillis = Math.max(retainMillis, c.playTimesData.limitPeriod * 3600_000L);
    }

    /**
     * Counts this provider's plays at or after now minus millis, e.g. millis 3,600,000 counts the
     * last hour; Long.MAX_VALUE counts every record, and an unknown provider gives 0.
     */
    private int playsWithin(int provider, long millis) {
        List<Long> times = playTimesByProvider.get(provider);
        if (times == null) return 0;
        long since = System.currentTimeMillis() - millis;
        int n = 0;
        for (long t : times) if (millis == Long.MAX_VALUE || t >= since) n++;
        return n;
    }

    /** True when one of the instance's limits is used up. */
    public boolean isOverLimit(AdInstanceService service) {
        AdInstanceConfiguration c = service.getAdInstanceConfiguration();
        // Called before counting, so a window longer than 48 hours keeps enough records even
        // before the first play of this configuration.
        retainFor(c);
        String reason = null;
        // The checks run in this order and only the first one that matches is logged. A per-day
        // limit of 0 or less turns that check off, but maxPlayTimes 0 makes the fourth check
        // always true, because a count of 0 is already >= 0.
        if (videoListLimitData != null && playedTimes >= videoListLimitData.playTimesLimit) {
            reason = "list limit " + videoListLimitData;
        } else if (c.limitPerProvider > 0 && SPOneDayLimitTimesUtils.getInt(context, providerKey(c)) >= c.limitPerProvider) {
            reason = "provider limit " + c.limitPerProvider;
        } else if (c.limitPerPlacement > 0 && SPOneDayLimitTimesUtils.getInt(context, placementKey(c)) >= c.limitPerPlacement) {
            reason = "placement limit " + c.limitPerPlacement;
        } else if (playsWithin(c.adProviderType, c.periodMillis) >= c.maxPlayTimes) {
            reason = "max play times " + c.maxPlayTimes;
        } else if (c.playTimesData != null && c.playTimesData.adLimit > 0
                && playsWithin(c.adProviderType, c.playTimesData.limitPeriod * 3600_000L) >= c.playTimesData.adLimit) {
            // With playTimesData(3, 24), a fourth play is intercepted while three plays of this
            // provider lie within the last 24 hours.
            reason = "play times limit " + c.playTimesData.adLimit + " in " + c.playTimesData.limitPeriod + "h";
        }
        if (reason != null) Log.i(logTag, c.adProviderType + " intercepted: " + reason);
        return reason != null;
    }

    /**
     * Adds one to all three kinds of count and then drops old timestamps, so records of a provider
     * that plays no more stay until its next play.
     */
    private void recordPlay(AdInstanceService service) {
        AdInstanceConfiguration c = service.getAdInstanceConfiguration();
        retainFor(c);
        playedTimes++;
        SPOneDayLimitTimesUtils.addOne(context, providerKey(c));
        SPOneDayLimitTimesUtils.addOne(context, placementKey(c));
        List<Long> times = playTimesByProvider.get(c.adProviderType);
        if (times == null) playTimesByProvider.put(c.adProviderType, times = new ArrayList<>());
        times.add(System.currentTimeMillis());
        // Uses the largest retention seen so far, e.g. a 72-hour playTimesData keeps 72 hours of
        // timestamps for every provider.
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            if (System.currentTimeMillis() - it.next() > retainMillis) it.remove();
        }
    }

    /**
     * An inner class, so it can read logTag and the outer counters. Loads and plays share one
     * check, so once a limit is used up this instance neither loads nor plays.
     */
    public class LoadManager extends AbstractADInstanceManagerService {
        @Override
        protected String getTag() {
            return logTag;
        }

        @Override
        public boolean isLoadIntercepted(AdInstanceService adInstanceService) {
            return isOverLimit(adInstanceService);
        }

        @Override
        public boolean isPlayIntercepted(AdInstanceService adInstanceService) {
            return isOverLimit(adInstanceService);
        }

        /**
         * In this class a play counts only when it closes; a play that never reports closing is
         * not recorded.
         */
        @Override
        public void onPlayClosed(AdInstanceService playedAdInstanceService) {
            recordPlay(playedAdInstanceService);
        }
    }
}
