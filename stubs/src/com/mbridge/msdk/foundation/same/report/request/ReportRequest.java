// Stand-in for the Mintegral SDK's report sender (com.mbridge.msdk.foundation.same.report.request.ReportRequest): sends nothing.
package com.mbridge.msdk.foundation.same.report.request;

import android.content.Context;

import com.mbridge.msdk.foundation.same.net.params.RequestParams;

public class ReportRequest {
    public ReportRequest(Context context) {
    }

    public void post(int method, String url, RequestParams params, ReportCallback callback) {
        if (callback != null) callback.onFailed("report not sent");
    }
}
