// Stand-in for the Mintegral SDK's URL holder (com.mbridge.msdk.foundation.same.net.utils.RequestUrlUtil).
package com.mbridge.msdk.foundation.same.net.utils;

public class RequestUrlUtil {
    private static final RequestUrlUtil INSTANCE = new RequestUrlUtil();
    public String reportUrl = "";

    public static RequestUrlUtil getInstance() {
        return INSTANCE;
    }
}
