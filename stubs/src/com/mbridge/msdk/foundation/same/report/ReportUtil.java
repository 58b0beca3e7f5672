// Stand-in for the Mintegral SDK's report helper (com.mbridge.msdk.foundation.same.report.ReportUtil).
package com.mbridge.msdk.foundation.same.report;

import android.content.Context;

import com.mbridge.msdk.foundation.same.net.params.RequestParams;

public class ReportUtil {
    public static RequestParams buildParams(String key, Context context, String content) {
        RequestParams params = new RequestParams();
        params.add("key", key);
        params.add("content", content);
        return params;
    }
}
