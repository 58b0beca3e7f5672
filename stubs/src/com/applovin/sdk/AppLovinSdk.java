// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk).
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovin";
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    /**
     * Only logs here, unlike AppLovin, whose initializeSdk starts the SDK.
     */
    public static void initializeSdk(Context context) {
        Log.i(TAG, "initializeSdk");
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
