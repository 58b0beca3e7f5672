/*
 * Checks the browser's premium download dialog when the user chooses to watch an ad. setUp
 * hand-wires the WatchVideoStrategy singleton: host activity, placement, the two ad types, a proxy
 * manager started with the strategy's own callbacks, and ADManager's listener. openDialog then
 * drives the WebviewActivity dialog through its ad and start buttons. The static failLoads flags
 * choose between the path where a rewarded video plays and the path where every network fails;
 * tearDown clears them.
 */
package video.downloaderbrowser.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy;
import com.elrania.adcore.utils.VideoInterstitialConfigManager;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.vungle.warren.Vungle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.time.Duration;

import me.vd.lib.browser.webview.DownloadFileAnimActivity;
import me.vd.lib.browser.webview.WebviewActivity;
import okhttp3.Headers;

import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import video.downloaderbrowser.app.R;
import video.downloaderbrowser.app.StubHost;

/** In the browser's premium download dialog "watch ad" plays a rewarded video and downloads after it closes; with no ad, at once after a toast. */
@RunWith(RobolectricTestRunner.class)
public class WatchAdToDownloadTest {
    /**
     * A plain activity that the strategy holds only weakly, as the host for showing ads.
     */
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoInterstitialConfigManager.initAdConfig("US", "2004", null);
        WatchVideoStrategy strategy = WatchVideoStrategy.getInstance();
        strategy.activityRef = new WeakReference<>(activity);
        strategy.placement = 0;
        strategy.videoAdTypes = Arrays.asList(118, 120);
        strategy.proxyManagerService = new ADInstanceProxyManagerService(app, "test");
        // The proxy manager is given configurations built from the two ad types and the strategy's
        // own load and play callbacks, so load and play results reach the strategy.
        strategy.proxyManagerService.init(app, strategy.initAdConfigurations(strategy.videoAdTypes, new ArrayList<>()),
                strategy.loadCallback, strategy.playCallback);
        strategy.listener = ADManager.Companion.getInstance().getAdListener();
    }

    @After
    public void tearDown() {
        // The flags are static, so they are cleared after each test to keep later tests loading
        // normally.
        RewardedVideoAd.failLoads = false;
        Vungle.failLoads = false;
    }

    private WebviewActivity openDialog() {
        String base = StubHost.INSTANCE.getBaseUrl();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                WebviewActivity.Companion.getIntent(activity, base + "pages/video.html")).setup().get();
        web.setDownloadUrl(base + "media/clip.mp4");
        web.setDownloadWebsiteUrl(base + "pages/video.html");
        web.setMediaName("clip");
        web.setImgUrl(base + "favicon/x.png");
        web.showDownloadPremiumDialog(Headers.of("Content-Type", "video/mp4"), new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the ad option and then start is the user's choice to watch an ad before
        // downloading.
        web.getPremiumGuideDialog().requireDialog().findViewById(R.id.tvAdBtn).performClick();
        web.getPremiumGuideDialog().requireDialog().findViewById(R.id.tvDownloadStart).performClick();
        return web;
    }

    private boolean downloadStarted(Activity web) {
        // Each call takes the next started intent off the queue; the result is true only if that
        // intent opens DownloadFileAnimActivity.
        Intent next = shadowOf(web).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(DownloadFileAnimActivity.class.getName());
    }

    @Test
    public void watchAdShowsRewardedVideoAndDownloadsAfterClose() {
        // Preloads the rewarded ads so one is ready when the dialog asks for it.
        WatchVideoStrategy.getInstance().reloadAds();
        shadowOf(Looper.getMainLooper()).idle();

        WebviewActivity web = openDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // While the video is playing no download may have started yet.
        assertFalse(downloadStarted(web));
        // One second of fake time lets the ad close, after which the download must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(downloadStarted(web));
    }

    @Test
    public void everyNetworkFailingDownloadsAtOnceAfterToast() {
        // With loads failing on both networks, no ad can be shown.
        RewardedVideoAd.failLoads = true;
        Vungle.failLoads = true;

        WebviewActivity web = openDialog();
        shadowOf(Looper.getMainLooper()).idle();

        // The user is told there is no ad, and the download goes ahead anyway.
        assertEquals(activity.getString(R.string.ad_no_resource_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(downloadStarted(web));
    }
}
