/*
 * Runnable that sends one report. It builds request parameters from its url and content plus the
 * SDK context, and posts them to the shared report endpoint. The outcome is only logged. Any
 * exception is caught, so running it never throws.
 */
package com.mbridge.msdk.foundation.same.task;

import com.mbridge.msdk.foundation.controller.SdkController;
import com.mbridge.msdk.foundation.same.net.params.RequestParams;
import com.mbridge.msdk.foundation.same.net.utils.RequestUrlUtil;
import com.mbridge.msdk.foundation.same.report.ReportUtil;
import com.mbridge.msdk.foundation.same.report.request.ReportCallback;
import com.mbridge.msdk.foundation.same.report.request.ReportRequest;
import com.mbridge.msdk.foundation.tools.LogUtil;

public final class ReportTask implements Runnable {

    private String url;

    private String content;

    public ReportTask(String url, String content) {
        this.url = url;
        this.content = content;
    }

    @Override
    public final void run() {
        // Catching Throwable keeps failures from building or posting the request from reaching the
        // thread that runs the task.
        try {
            ReportRequest reporter = new ReportRequest(SdkController.getInstance().context);
            RequestParams request = ReportUtil.buildParams(url, SdkController.getInstance().context, content);
            // The url field only goes into the parameters; the destination is always the
            // configured reportUrl.
            reporter.post(0, RequestUrlUtil.getInstance().reportUrl, request, new ReportCallback() {
                @Override
                public final void onSuccess(String result) {
                    // Success and failure are both logged at error level, and nothing retries.
                    LogUtil.error("ReportTask", result);
                }

                @Override
                public final void onFailed(String error) {
                    LogUtil.error("ReportTask", error);
                }
            });
        } catch (Throwable e) {
            LogUtil.error("ReportTask", e.getMessage());
        }
    }
}
