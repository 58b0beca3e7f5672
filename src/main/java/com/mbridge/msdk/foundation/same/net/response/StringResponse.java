/*
 * Adapts the generic response listener to plain strings: successes hand the result string to the
 * subclass, and errors go only to a shared error handler.
 */
package com.mbridge.msdk.foundation.same.net.response;

import com.mbridge.msdk.foundation.same.net.DefaultResponseListener;
import com.mbridge.msdk.foundation.same.net.Response;
import com.mbridge.msdk.foundation.same.net.error.NetworkError;
import com.mbridge.msdk.foundation.same.net.utils.NetErrorUtil;

/**
 * 返回的string
 */
public abstract class StringResponse extends DefaultResponseListener<String> {
    private static final String tag = StringResponse.class.getSimpleName();

    @Override
    public final void onSuccess(Response<String> response) {
        // A null response is dropped without calling onResponse.
        if (null != response) {
            onResponse(response.result);
        }
    }

    @Override
    public final void onError(NetworkError error) {
        // Subclasses are not told about errors, because only the error code reaches NetErrorUtil.
        NetErrorUtil.onError(error.code);
    }

    public abstract void onResponse(String response);

}
