/*
 * Sends a string-bodied request and turns the response into a JSON array. The raw bytes are
 * decoded with the charset taken from the response headers, then parsed. A decoding failure and a
 * parse failure both become the same error, code 8.
 */
package com.mbridge.msdk.foundation.same.net.request;

import com.mbridge.msdk.foundation.same.net.ResponseListener;
import com.mbridge.msdk.foundation.same.net.Response;
import com.mbridge.msdk.foundation.same.net.error.NetworkError;
import com.mbridge.msdk.foundation.same.net.http.NetworkResponse;
import com.mbridge.msdk.foundation.same.net.utils.HttpHeaderParser;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JsonArrayRequest 预定义的响应json
 */
public class JsonArrayRequest extends BodyRequest<JSONArray> {

    private static final String tag = JsonArrayRequest.class.getSimpleName();

    public JsonArrayRequest(int method, String url, String requestBody,
                            ResponseListener<JSONArray> listener) {
        super(method, url, requestBody, listener);
    }

    @Override
    public final Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The whole body is decoded in memory, using whatever charset parseCharset derives
            // from the headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // A body that is valid JSON but not an array, such as "{}", still throws JSONException
            // here.
            return Response.success(new JSONArray(
                    jsonString), response);
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(tag, e.getMessage());
            // This code and the JSON failure below share code 8, so a listener cannot tell them
            // apart.
            return Response.error(new NetworkError(8, response));
        } catch (JSONException je) {
            LogUtil.error(tag, je.getMessage());
            return Response.error(new NetworkError(8, response));
        }
    }
}
