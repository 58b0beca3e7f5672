// Stand-in for the Adjust SDK's deferred deeplink listener (com.adjust.sdk.OnDeeplinkResponseListener).
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
