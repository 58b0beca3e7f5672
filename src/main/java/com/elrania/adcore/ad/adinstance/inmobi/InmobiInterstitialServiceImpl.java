/*
 * Runs one InMobi interstitial through SDK init, load and show, keeping its state in the base
 * class status, which InmobiInterstitialEventListener also sets from SDK callbacks. initSdk has to
 * run first: it takes the activity from the configuration and starts the SDK on the UI thread with
 * a GDPR consent flag. loadAd builds the InMobiInterstitial once and reuses it. playAd shows it
 * only when the status is load-ready.
 */
package com.elrania.adcore.ad.adinstance.inmobi;

import android.app.Activity;
import android.util.Log;

import com.elrania.adcore.ad.tool.GdprManager;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {
    /**
     * Taken from the configuration in initSdk; stays null until then, and loadAd and playAd both
     * use it.
     */
    private Activity activity;
    /**
     * Built by the first loadAd that gets past the status checks, then reused for every later
     * load.
     */
    private InMobiInterstitial interstitial;

    @Override
    public final void initSdk() {
        try {
            Log.i("AdConfigLog InmobiInterstitial", "init Inmobi key = " + configuration.appKey);
            activity = configuration.activity;
            // With no activity the SDK is not initialised and the field stays null.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject consentObject = new JSONObject();
                    try {
                        // If put throws, the exception is only printed and the SDK is still
                        // initialised, with a consent object that lacks this key.
                        consentObject.put("gdpr_consent_available", GdprManager.getInstance().consentAvailable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    InMobiSdk.init(activity, configuration.appKey, consentObject);
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void loadAd() {
        // A load is already in flight: no second load() is issued, and IS_LOADING is set again so
        // the caller still gets a status.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog InmobiInterstitial", " rewarded is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog InmobiInterstitial", " rewarded is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        Log.i("AdConfigLog InmobiInterstitial", " rewarded start load");
        if (interstitial == null) {
            // placementId must parse as a long, or NumberFormatException leaves this method before
            // any status is set.
            interstitial = new InMobiInterstitial(activity, Long.parseLong(this.configuration.placementId), new InmobiInterstitialEventListener(this));
            interstitial.load();
        } else {
            interstitial.load();
        }
        // Any other status, for example LOAD_FAIL or PLAY_CLOSED, reaches here. Setting LOAD_START
        // makes repeat loadAd calls wait until the listener reports ready or fail.
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
    }

    @Override
    public final void playAd() {
        Log.i("AdConfigLog InmobiInterstitial", "startPlay");

        // Only LOAD_LOAD_READY shows the ad; after a dismissal the status is PLAY_CLOSED, so
        // loadAd is needed again first.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog InmobiInterstitial", "startPlay has loaded,start play");
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitial.show();
                    // PLAY_START is set on the UI thread after show() returns, so it can come
                    // after statuses set during show().
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                }
            });
        } else {
            Log.i("AdConfigLog InmobiInterstitial", "startPlay has not loaded, not play");
            setStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        }
    }

    @Override
    public final void prepare() {
        super.prepare();
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final String getAdTag() {
        return "AdConfigLog Inmobi";
    }
}
