// Stand-in for the Mintegral SDK's raw HTTP response (com.mbridge.msdk.foundation.same.net.http.HttpResponse).
package com.mbridge.msdk.foundation.same.net.http;

import com.mbridge.msdk.foundation.same.net.header.Header;

import java.io.InputStream;
import java.util.List;

public class HttpResponse {
    public final List<Header> headers;
    public final InputStream content;

    public HttpResponse(List<Header> headers, InputStream content) {
        this.headers = headers;
        this.content = content;
    }
}
