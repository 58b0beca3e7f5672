// Stand-in for the Mintegral SDK's request parameters (com.mbridge.msdk.foundation.same.net.params.RequestParams).
package com.mbridge.msdk.foundation.same.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> params = new LinkedHashMap<>();

    public void add(String key, String value) {
        params.put(key, value);
    }
}
