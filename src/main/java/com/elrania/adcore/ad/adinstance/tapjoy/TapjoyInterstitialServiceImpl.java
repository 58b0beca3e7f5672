/*
 * Adapts one Tapjoy placement to the base library's interstitial status model. initialize stores
 * the activity and ties this service to its lifecycle. initSdk reads the SDK key, user id and
 * placement id, then connects on a background thread and creates the placement only when the
 * connect succeeds. loadAd requests content for that placement, and playAd shows content that is
 * ready. Every placement callback that changes the status first moves to the UI thread through the
 * stored activity, so Tapjoy results reach setStatus on the main thread, and the calls must come
 * in the order initialize, initSdk, loadAd, playAd.
 */
package com.elrania.adcore.ad.adinstance.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lifecycle.joybar.lifecyclelistener.LifecycleManager;
import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public class TapjoyInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    /**
     * Built fresh in each initialize with the same tag; this service is registered with it only
     * when the activity is still alive at that moment.
     */
    private LifecycleManager lifecycleManager;

    /**
     * Stays null until the Tapjoy connect succeeds; loadAd and playAd both treat null as not
     * initialised. It is assigned from the connect callback, not from the thread that calls
     * loadAd.
     */
    TJPlacement directPlayPlacement;
    /**
     * Used twice: as the lifecycle registration target, and as the runOnUiThread target for every
     * placement callback that sets a status.
     */
    Activity activity;
    private String sdkKey;
    private String userId;
    String placementId;
    /**
     * Filled in initSdk before the connect thread starts, so Thread.start makes these entries
     * visible to that thread; Hashtable rejects null values with a NullPointerException.
     */
    final Hashtable<String, String> connectOptions = new Hashtable<String, String>();

    @Override
    public final String getAdTag() {
        return "TapjoyInterstitial";
    }

    @Override
    public final void initialize(Context context, AdInstanceConfiguration configuration) {
        // Runs the base setup before the activity is read from the configuration.
        super.initialize(context, configuration);
        activity = CheckUtils.checkNotNull(configuration.activity, "activity can not be null");
        lifecycleManager = new LifecycleManager("TapjoyInterstitial");
        // Registration needs an activity that is neither finishing nor destroyed.
        if (activity != null && !activity.isFinishing()) {
            boolean isDestoryed = false;
            // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices
            // only isFinishing is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    isDestoryed = true;
                }
            }
            if (!isDestoryed) {
                lifecycleManager.register(activity, this);
            }
        }
    }

    @Override
    public final void initSdk() {
        // These values are checked again in loadAd with TextUtils.isEmpty, so an empty key or user
        // id stops loading there with LOAD_NOT_INIT.
        sdkKey = CheckUtils.checkString(configuration.sdkKey);
        userId = CheckUtils.checkString(configuration.userId);
        placementId = CheckUtils.checkString(configuration.placementId);
        Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy mSDKKey=" + sdkKey);
        Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy uUserID=" + userId);
        Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy mPlacementId=" + placementId);
        if (configuration.logEnabled) {
            this.connectOptions.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
        // The user id is always put into the options. Because Hashtable rejects null values,
        // userId must not be null at this point.
        this.connectOptions.put("TJC_OPTION_USER_ID", userId);
        // Connect to Tapjoy off the calling thread
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Tapjoy.setUserConsent("0");
                    Tapjoy.getVersion();
                    Tapjoy.connect(context, sdkKey, connectOptions, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onConnectSucces");

                            // Only creates the placement and attaches its listener; content is
                            // requested later, in loadAd.
                            directPlayPlacement = Tapjoy.getPlacement(placementId, new TJPlacementListener() {
                                @Override
                                public void onRequestSuccess() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onRequestSuccess");
                                            // A successful request with no content available is
                                            // reported as a load failure. When content is
                                            // available, readiness is reported separately by
                                            // onContentReady.
                                            if (!directPlayPlacement.isContentAvailable()) {
                                                setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL, "Tapjoy no content available");
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onRequestFailure(final TJError tjError) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onRequestFailure=" + tjError.message);
                                            // The Tapjoy error message becomes the failure reason.
                                            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL, tjError.message);
                                        }
                                    });

                                }

                                @Override
                                public void onContentReady() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onContentReady");
                                            // Passes the base class's loadReadyTag as the reason,
                                            // unlike the ready status set directly in loadAd.
                                            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AbstractAdInstanceService.loadReadyTag);
                                        }
                                    });
                                }

                                @Override
                                public void onContentShow() {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onContentShow");
                                            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                                        }
                                    });

                                }

                                @Override
                                public void onContentDismiss() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onContentDismiss");
                                            // Dismissal is reported as closed and then complete,
                                            // in that order, so observers see the close before the
                                            // completion.
                                            setStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                                             setStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                                        }
                                    });

                                }

                                @Override
                                public void onPurchaseRequest() {
                                    // Purchase and reward requests are only logged; they set no
                                    // status and do not go through the UI thread.
                                    Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onPurchaseRequest");

                                }

                                @Override
                                public void onRewardRequest() {

                                    Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onRewardRequest");
                                }
                            });

                            // Neither listener overrides anything, so video and earned-currency
                            // events get no handling from this class.
                            directPlayPlacement.setVideoListener(new TJPlacementVideoListener() {
                            });
                            Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
                            });
                        }

                        @Override
                        public void onConnectFailure() {
                            // A failed connect only writes a log line through initOnce. No status
                            // is set and the placement stays null, so loadAd keeps answering
                            // LOAD_NOT_INIT.
                            TapjoyInterstitialServiceImpl.initOnce();
                        }
                    });
                } catch (Exception e) {
                    Log.e("AdConfigLog TapjoyInterstitial", "Tapjoy connect exception", e);
                }

            }
        }.start();

    }

    @Override
    public final void loadAd() {
        // The guards run in a fixed order: key, user id, placement, connection, a load already in
        // progress, content already ready. The first one that matches sets its status and returns,
        // so no request is issued. For example, an empty key reports LOAD_NOT_INIT even when
        // nothing else is missing.
        if (TextUtils.isEmpty(sdkKey)) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy null == mSDKKey");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy null == mSDKKey");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy null == mUserId");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy null == mUserId");
            return;
        }
        if (directPlayPlacement == null) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy null == directPlayPlacement");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy null == directPlayPlacement");
            return;
        }
        if (!Tapjoy.isConnected()) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy SDK must finish connecting before requesting content.");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy SDK must finish connecting before requesting content.");
            return;
        }
        // A second call during a load reports IS_LOADING instead of sending another request.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy is Loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        }
        // Content that is already cached is reported as ready without requesting it again.
        if (directPlayPlacement.isContentReady()) {
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy is Ready");
            return;
        }
        Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy  start load");
        // LOAD_START is set before requestContent, so a call arriving during the request hits the
        // in-progress guard. The result comes back through the placement listener.
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
        directPlayPlacement.requestContent();
    }

    @Override
    public final void playAd() {
        if (directPlayPlacement == null) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy play not init ");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
            return;
        }
        // Showing needs ready content; otherwise the call reports PLAY_IS_NOT_READY and returns.
        if (!directPlayPlacement.isContentReady()) {
            Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy is not  loaded");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
            return;
        }
        Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy show video");
        // PLAY_START is reported before showContent. The PLAYING, CLOSED and COMPLETE statuses
        // come later from the placement listener.
        setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
        directPlayPlacement.showContent();
    }

    /**
     * Called from the connect-failure callback; it only logs.
     */
    public static void initOnce() {
        Log.i("AdConfigLog TapjoyInterstitial", "Tapjoy onConnectFail");
    }

    @Override
    public final void pause() {
        // Runs the base pause handling and then logs.
        super.pause();
        Log.i("AdConfigLog TapjoyInterstitial", "activity onStop");
    }

    @Override
    public final void resume() {
        // Runs the base resume handling and then logs.
        super.resume();
        Log.i("AdConfigLog TapjoyInterstitial", "activity onStart");
    }

}
