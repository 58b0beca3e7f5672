package com.elrania.adcore.ad.tool;

import android.util.Log;

/** The user's GDPR consent for personalised ads, handed to the ad networks. */
public class GdprManager {
    private static final GdprManager INSTANCE = new GdprManager();

    public boolean consentAvailable;

    public static GdprManager getInstance() {
        return INSTANCE;
    }

    /** Called by the networks that take consent at init; their SDKs read it from the device here. */
    public void applyConsent() {
        Log.i("GdprManager", "applyConsent consentAvailable=" + consentAvailable);
    }
}
