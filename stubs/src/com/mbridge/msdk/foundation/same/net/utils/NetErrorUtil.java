// Stand-in for the Mintegral SDK's error helper (com.mbridge.msdk.foundation.same.net.utils.NetErrorUtil).
package com.mbridge.msdk.foundation.same.net.utils;

import com.mbridge.msdk.foundation.tools.LogUtil;

public class NetErrorUtil {
    public static void onError(int code) {
        LogUtil.error("NetErrorUtil", "error " + code);
    }
}
