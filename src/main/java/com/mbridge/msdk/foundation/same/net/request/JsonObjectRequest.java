/*
 * Sends a string-bodied request and parses the response as a JSON object. It decodes the bytes
 * with the header-derived charset, and any decoding or parse failure becomes error code 8.
 */
package com.mbridge.msdk.foundation.same.net.request;

import com.mbridge.msdk.foundation.same.net.ResponseListener;
import com.mbridge.msdk.foundation.same.net.Response;
import com.mbridge.msdk.foundation.same.net.error.NetworkError;
import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;
import com.mbridge.msdk.foundation.same.net.utils.HttpHeaderParser;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应是json
 */
public class JsonObjectRequest extends BodyRequest<JSONObject> {
    private static final String tag = JsonObjectRequest.class.getSimpleName();

    public JsonObjectRequest(int method, String url, String requestBody,
                             ResponseListener<JSONObject> listener) {
        super(method, url, requestBody, listener);
    }

    @Override
    public final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset parseCharset reads from the response headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Text that is a JSON array, such as "[1]", is not an object and throws JSONException.
            return Response.success(new JSONObject(
                    jsonString), response);
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(tag, e.getMessage());
            // The charset failure and the JSON failure both map to code 8 and are told apart only
            // in the log.
            return Response.error(new NetworkError(8, response));
        } catch (JSONException je) {
            LogUtil.error(tag, je.getMessage());
            return Response.error(new NetworkError(8, response));
        }
    }
}
