// Stand-in for the Mintegral SDK's response (com.mbridge.msdk.foundation.same.net.Response).
package com.mbridge.msdk.foundation.same.net;

import com.mbridge.msdk.foundation.same.net.error.NetworkError;
import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;

public class Response<T> {
    public final T result;
    public final NetworkResponse response;
    public final NetworkError error;

    private Response(T result, NetworkResponse response, NetworkError error) {
        this.result = result;
        this.response = response;
        this.error = error;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<>(result, response, null);
    }

    public static <T> Response<T> error(NetworkError error) {
        return new Response<>(null, null, error);
    }
}
