// Stand-in for the Audience Network SDK's entry point (com.facebook.ads.AudienceNetworkAds).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    static final String TAG = "AudienceNetwork";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize");
    }
}
