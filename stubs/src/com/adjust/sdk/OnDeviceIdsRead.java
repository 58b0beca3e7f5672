// Stand-in for the Adjust SDK's device id callback (com.adjust.sdk.OnDeviceIdsRead).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
