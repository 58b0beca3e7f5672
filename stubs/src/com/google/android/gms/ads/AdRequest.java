// Stand-in for the AdMob SDK's ad request (com.google.android.gms.ads.AdRequest).
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
