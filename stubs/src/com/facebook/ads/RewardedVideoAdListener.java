// Stand-in for the Audience Network SDK's rewarded video listener (com.facebook.ads.RewardedVideoAdListener).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
