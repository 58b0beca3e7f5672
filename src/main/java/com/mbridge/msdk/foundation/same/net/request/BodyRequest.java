/*
 * Base for requests that carry a string body: the body is kept as given and encoded to UTF-8 bytes
 * each time the body bytes are requested. Subclasses supply only response parsing.
 */
package com.mbridge.msdk.foundation.same.net.request;

import com.mbridge.msdk.foundation.same.net.ResponseListener;
import com.mbridge.msdk.foundation.same.net.Request;

import java.io.UnsupportedEncodingException;

/**
 * Request whose body is a string, sent as UTF-8.
 */
public abstract class BodyRequest<T> extends Request<T> {
    private static final String tag = BodyRequest.class.getSimpleName();

    private final String body;

    public BodyRequest(int method, String url, String requestBody, ResponseListener<T> listener) {
        super(method, url, listener);
        body = requestBody;
    }

    @Override
    public final byte[] getBodyBytes() {
        try {
            // A null body yields null rather than an empty array. UTF-8 support is required on
            // every Java platform, so the catch branch is not expected to run.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }


}
