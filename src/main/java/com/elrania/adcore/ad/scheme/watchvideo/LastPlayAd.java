/*
 * Records an ad provider code and the millisecond wall-clock time at construction.
 */
package com.elrania.adcore.ad.scheme.watchvideo;

public class LastPlayAd {
    public int adProviderType;
    public long playTime;

    public LastPlayAd(int providerType) {
        this.adProviderType = providerType;
        this.playTime = System.currentTimeMillis();
    }
}
