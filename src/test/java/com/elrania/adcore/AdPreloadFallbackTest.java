/*
 * Checks that when the first video network of a placement fails to load, preloading goes on to the
 * next and the strategy still reports an ad available. The test sets RewardedVideoAd.failLoads and
 * wires the WatchVideoStrategy singleton by hand with two providers. It then reloads, runs the
 * main looper and reads each ad instance's status from the load queue.
 */
package com.elrania.adcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy;
import com.elrania.adcore.utils.VideoInterstitialConfigManager;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preloading goes on to the next network when the first one fails. */
@RunWith(RobolectricTestRunner.class)
public class AdPreloadFallbackTest {
    @After
    public void tearDown() {
        // failLoads is static, so it is reset after each test; otherwise later tests in the same
        // process would see it still set.
        RewardedVideoAd.failLoads = false;
    }

    @Test
    public void firstNetworkFailingLoadsTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoInterstitialConfigManager.initAdConfig("US", "2004", null);
        // The flag is set before any load starts below, and tearDown clears it.
        RewardedVideoAd.failLoads = true;
        WatchVideoStrategy strategy = WatchVideoStrategy.getInstance();
        // The strategy is a singleton, so each field it needs is set directly: the activity,
        // placement 0, and the two providers in order with 118 first.
        strategy.activityRef = new WeakReference<>(activity);
        strategy.placement = 0;
        strategy.videoAdTypes = Arrays.asList(118, 327);
        strategy.proxyManagerService = new ADInstanceProxyManagerService(app, "test");
        // The proxy manager is built from configurations for these two types and given the
        // strategy's own load and play callbacks, so load results reach the strategy.
        strategy.proxyManagerService.init(app, strategy.initAdConfigurations(strategy.videoAdTypes, new ArrayList<>()),
                strategy.loadCallback, strategy.playCallback);

        strategy.reloadAds();
        // Running the queued main-looper work lets the failure of 118 and the following load of
        // 327 finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Map<Integer, EnumAdStatus> status = new HashMap<>();
        // Statuses are keyed by provider type, so the asserts do not depend on queue order.
        for (AdInstanceService s : strategy.proxyManagerService.loadManager.managerData.adInstanceServiceQueue) {
            status.put(s.getAdInstanceConfiguration().adProviderType, s.getAdStatus());
        }
        assertEquals(EnumAdStatus.AD_STATUS_LOAD_FAIL, status.get(118));
        assertEquals(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, status.get(327));
        // hasAvailableAd is true because 327 is ready, even though 118 failed.
        assertTrue(strategy.hasAvailableAd());
    }
}
