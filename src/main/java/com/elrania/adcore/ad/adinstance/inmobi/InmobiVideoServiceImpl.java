/*
 * Runs one InMobi interstitial as a video ad through SDK init, load and show, keeping its state in
 * the base class status that InmobiVideoEventListener also updates. initSdk has to come first: it
 * stores the configured activity and starts the SDK on the UI thread with a GDPR consent flag.
 * Unlike the interstitial service, it has no outer try/catch, so exceptions from this method reach
 * the caller. loadAd creates the ad once and reuses it, and playAd shows it only when ready.
 */
package com.elrania.adcore.ad.adinstance.inmobi;

import android.app.Activity;
import android.util.Log;

import com.elrania.adcore.ad.tool.GdprManager;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiVideoServiceImpl extends AbstractVideoAdInstanceService {
    /**
     * Null until initSdk runs; loadAd and playAd use it.
     */
    private Activity activity;
    /**
     * Created lazily by loadAd and reused for every later load and show.
     */
    private InMobiInterstitial interstitial;

    @Override
    public final void initSdk() {
        Log.i("AdConfigLog InmobiVideoServiceImpl", "init Inmobi key = " + configuration.appKey);
        activity = configuration.activity;
        // No activity means no SDK init, and the field stays null.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                JSONObject consentObject = new JSONObject();
                try {
                    // A JSONException is only printed; init still runs with a consent object
                    // missing this key.
                    consentObject.put("gdpr_consent_available", GdprManager.getInstance().consentAvailable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                InMobiSdk.init(activity, configuration.appKey, consentObject);
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            }
        });
    }

    @Override
    public final void loadAd() {
        // An in-flight load is not restarted; IS_LOADING is set again so the caller gets an
        // answer.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i("AdConfigLog InmobiVideoServiceImpl", " rewarded is loading");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
            return;
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog InmobiVideoServiceImpl", " rewarded is Loaded");
            setStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            return;
        }
        Log.i("AdConfigLog InmobiVideoServiceImpl", " rewarded start load");
        if (interstitial == null) {
            // placementId must be numeric text, since Long.parseLong throws on anything else. The
            // listener gets this service so its callbacks update the same status.
            interstitial = new InMobiInterstitial(activity, Long.parseLong(this.configuration.placementId), new InmobiVideoEventListener(this));
            interstitial.load();
        } else {
            interstitial.load();
        }
        // Any other status, such as LOAD_FAIL or PLAY_CLOSED, leads here. LOAD_START then blocks
        // repeat loads until a callback moves it on.
        setStatus(EnumAdStatus.AD_STATUS_LOAD_START);
    }

    @Override
    public final void playAd() {
        Log.i("AdConfigLog InmobiVideoServiceImpl", "startPlay");

        // Any status but LOAD_LOAD_READY, including PLAY_COMPLETE or PLAY_CLOSED, gives
        // PLAY_IS_NOT_READY instead of showing.
        if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i("AdConfigLog InmobiVideoServiceImpl", "startPlay has loaded,start play");
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitial.show();
                    // Set on the UI thread after show() returns.
                    setStatus(EnumAdStatus.AD_STATUS_PLAY_START);
                }
            });
        } else {
            Log.i("AdConfigLog InmobiVideoServiceImpl", "startPlay has not loaded, not play");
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
