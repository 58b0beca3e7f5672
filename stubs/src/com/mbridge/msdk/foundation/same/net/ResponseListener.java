// Stand-in for the Mintegral SDK's response listener (com.mbridge.msdk.foundation.same.net.ResponseListener).
package com.mbridge.msdk.foundation.same.net;

import com.mbridge.msdk.foundation.same.net.error.NetworkError;

public interface ResponseListener<T> {
    void onSuccess(Response<T> response);

    void onError(NetworkError error);
}
