// Stand-in for the Mintegral SDK's progress listener (com.mbridge.msdk.foundation.same.net.ProgressListener).
package com.mbridge.msdk.foundation.same.net;

public interface ProgressListener {
    void onProgress(Request<?> request, long total, long transferred);

    void onCancel(Request<?> request);
}
