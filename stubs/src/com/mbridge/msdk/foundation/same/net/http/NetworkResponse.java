// Stand-in for the Mintegral SDK's network response (com.mbridge.msdk.foundation.same.net.http.NetworkResponse).
package com.mbridge.msdk.foundation.same.net.http;

import com.mbridge.msdk.foundation.same.net.header.Header;

import java.util.List;

public class NetworkResponse {
    public final byte[] data;
    public final List<Header> headers;

    public NetworkResponse(byte[] data, List<Header> headers) {
        this.data = data;
        this.headers = headers;
    }
}
