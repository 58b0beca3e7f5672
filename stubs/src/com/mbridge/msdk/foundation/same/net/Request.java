// Stand-in for the Mintegral SDK's network request base (com.mbridge.msdk.foundation.same.net.Request).
package com.mbridge.msdk.foundation.same.net;

import com.mbridge.msdk.foundation.same.net.http.HttpResponse;
import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;

import java.io.IOException;

public abstract class Request<T> {
    protected final int method;
    protected final String url;
    protected final ResponseListener<T> listener;
    public volatile boolean canceled;

    public Request(int method, String url, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public Request(String url) {
        this(0, url, null);
    }

    public int getMethod() {
        return method;
    }

    public byte[] getBodyBytes() {
        return null;
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public byte[] handleResponse(HttpResponse response, ProgressListener progressListener) throws IOException {
        return null;
    }
}
