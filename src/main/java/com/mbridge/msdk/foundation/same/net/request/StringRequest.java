/*
 * Sends an optional string body as UTF-8 and returns the response body decoded as text. It extends
 * Request directly and repeats the body encoding that BodyRequest also has. No content is
 * validated, so the only parse error is an unusable charset.
 */
package com.mbridge.msdk.foundation.same.net.request;

import com.mbridge.msdk.foundation.same.net.ResponseListener;
import com.mbridge.msdk.foundation.same.net.Request;
import com.mbridge.msdk.foundation.same.net.Response;
import com.mbridge.msdk.foundation.same.net.error.NetworkError;
import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;
import com.mbridge.msdk.foundation.same.net.utils.HttpHeaderParser;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * StringRequest  返回的是string
 */
public class StringRequest extends Request<String> {

    private static final String tag = StringRequest.class.getSimpleName();

    private String body;

    public StringRequest(int method, String url, String requestBody, ResponseListener<String> listener) {
        super(method, url, listener);
        body = requestBody;
    }

    @Override
    public final byte[] getBodyBytes() {
        try {
            // A null body yields null bytes, while a present body is encoded on every call.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any byte content succeeds here, since nothing checks the decoded text.
            return Response.success(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)), response);
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(tag, e.getMessage());
            // An unsupported charset name from the headers ends as error code 8.
            return Response.error(new NetworkError(8, response));
        }

    }
}
