/*
 * Checks that the ad config is fetched from a local stub server and becomes per-placement provider
 * lists, and that a provider just played moves to the end. The test writes the stub's address as
 * the config host in MMKV and starts loading. It then polls until AdConfigManager holds a bean and
 * reads the lists from VideoInterstitialConfig.
 */
package com.elrania.adcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.elrania.adcore.ad.scheme.watchvideo.LastPlayAd;
import com.elrania.adcore.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.elrania.adcore.adConfig.AdConfigManager;
import com.elrania.adcore.utils.VideoInterstitialConfigManager;

import java.util.Arrays;

import me.dt.libbase.mmkv.MMKVManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StubServer;

/** The ad config comes from the gateway, orders the providers per position, and a just-played provider goes last. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigOrderTest {
    @Test
    public void serverConfigOrdersProvidersAndLastPlayedMovesToEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKVManager.init(app);
        // Port 0 lets the stub take a free port, and baseUrl() reports it; the finally block stops
        // the server even when an assertion fails.
        StubServer server = StubServer.start(0);
        try {
            // The host is written before initAdConfig runs, so the load reads the stub's address.
            MMKVManager.getInstance().put(null, "KEY_AD_CONFIG_HOST", server.baseUrl());
            VideoInterstitialConfigManager.initAdConfig("US", "2004", app);
            AdConfigManager manager = AdConfigManager.Companion.getInstance();
            // Loading is asynchronous, so this polls every 50 ms for at most 200 rounds, about 10
            // seconds, before asserting.
            for (int i = 0; i < 200 && manager.getAdConfigBean() == null; i++) Thread.sleep(50);
            assertNotNull(manager.getAdConfigBean());

            VideoInterstitialConfig config = VideoInterstitialConfig.getInstance();
            assertEquals(Arrays.asList(118, 327, 110, 36), config.getVideoAdList(1));
            assertEquals(Arrays.asList(28, 1236, 326, 111), config.getInterstitialAdList(1));
            // Placement 0 lists the same video providers as placement 1, plus 120 at the end.
            assertEquals(Arrays.asList(118, 327, 110, 36, 120), config.getVideoAdList(0));

            // After 118 is recorded as last played, the placement 1 list moves it from the front
            // to the back: 118, 327, 110, 36 becomes 327, 110, 36, 118.
            config.addLastPlayedVideoAd(new LastPlayAd(118));
            assertEquals(Arrays.asList(327, 110, 36, 118), config.getVideoAdList(1));
        } finally {
            server.stop();
        }
    }
}
