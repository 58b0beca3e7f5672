// Stand-in for the AdColony SDK's filled interstitial (com.adcolony.sdk.AdColonyInterstitial): show reports opened, reward and closed.
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        Log.i(AdColony.TAG, "show " + zoneId);
        // Opened, reward and closed all arrive in one main-thread task here with nothing played,
        // while AdColony reports them as the user watches and closes the ad.
        AdColony.MAIN.post(() -> {
            listener.onOpened(this);
            if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
            Log.i(AdColony.TAG, "closed " + zoneId);
            listener.onClosed(this);
        });
        return true;
    }
}
