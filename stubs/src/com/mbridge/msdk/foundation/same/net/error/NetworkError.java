// Stand-in for the Mintegral SDK's network error (com.mbridge.msdk.foundation.same.net.error.NetworkError).
package com.mbridge.msdk.foundation.same.net.error;

import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;

public class NetworkError extends Exception {
    public final int code;
    public final NetworkResponse response;

    public NetworkError(int code, NetworkResponse response) {
        super("network error " + code);
        this.code = code;
        this.response = response;
    }
}
