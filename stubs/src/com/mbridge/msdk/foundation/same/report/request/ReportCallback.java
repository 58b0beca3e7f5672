// Stand-in for the Mintegral SDK's report callback (com.mbridge.msdk.foundation.same.report.request.ReportCallback).
package com.mbridge.msdk.foundation.same.report.request;

public interface ReportCallback {
    void onSuccess(String result);

    void onFailed(String error);
}
