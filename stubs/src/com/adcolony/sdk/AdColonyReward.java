// Stand-in for the AdColony SDK's reward (com.adcolony.sdk.AdColonyReward).
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getRewardAmount() {
        return 1;
    }

    public String getZoneID() {
        return zoneId;
    }
}
