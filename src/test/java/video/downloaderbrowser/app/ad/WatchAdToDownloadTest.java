package video.downloaderbrowser.app.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elrania.adcore.ad.scheme.watchvideo.WatchVideoStrategy;
import com.elrania.adcore.utils.VideoInterstitialConfigManager;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.vungle.warren.Vungle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.vd.lib.browser.listener.AdCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import video.downloaderbrowser.app.R;

/** A3: "watch an ad" plays a rewarded video and answers once it closes; with no ad it answers at once after a toast. */
@RunWith(RobolectricTestRunner.class)
public class WatchAdToDownloadTest {
    private Activity activity;
    private final StringBuilder result = new StringBuilder();
    private final AdCallback callback = new AdCallback() {
        @Override
        public void onSuccess(String data) {
            result.append("success;");
        }

        @Override
        public void onFailure(int code, String msg) {
            result.append("failure;");
        }
    };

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
        strategy.proxyManagerService.init(app, strategy.initAdConfigurations(strategy.videoAdTypes, new ArrayList<>()),
                strategy.loadCallback, strategy.playCallback);
        strategy.listener = ADManager.Companion.getInstance().getAdListener();
    }

    @After
    public void tearDown() {
        RewardedVideoAd.failLoads = false;
        Vungle.failLoads = false;
    }

    @Test
    public void watchAdShowsRewardedVideoAndAnswersAfterClose() {
        WatchVideoStrategy.getInstance().reloadAds();
        shadowOf(Looper.getMainLooper()).idle();

        ADManager.Companion.getInstance().showAd(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("success;", result.toString());
    }

    @Test
    public void everyNetworkFailingAnswersAtOnceAfterToast() {
        RewardedVideoAd.failLoads = true;
        Vungle.failLoads = true;

        ADManager.Companion.getInstance().showAd(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("failure;", result.toString());
        assertEquals(activity.getString(R.string.ad_no_resource_toast), ShadowToast.getTextOfLatestToast());
    }
}
