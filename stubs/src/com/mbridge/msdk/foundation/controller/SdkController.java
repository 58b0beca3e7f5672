// Stand-in for the Mintegral SDK's controller (com.mbridge.msdk.foundation.controller.SdkController).
package com.mbridge.msdk.foundation.controller;

import android.content.Context;

public class SdkController {
    private static final SdkController INSTANCE = new SdkController();
    public Context context;

    public static SdkController getInstance() {
        return INSTANCE;
    }
}
