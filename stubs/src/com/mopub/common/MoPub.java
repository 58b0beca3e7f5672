// Stand-in for the MoPub SDK's entry point (com.mopub.common.MoPub).
package com.mopub.common;

import android.content.Context;
import android.util.Log;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.i("MoPub", "initializeSdk");
        if (listener != null) listener.onInitializationFinished();
    }
}
