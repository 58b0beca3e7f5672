// Stand-in for the AdMob SDK's reward item (com.google.android.gms.ads.reward.RewardItem).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
