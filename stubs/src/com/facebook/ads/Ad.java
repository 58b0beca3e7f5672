// Stand-in for the Audience Network SDK's ad (com.facebook.ads.Ad).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
