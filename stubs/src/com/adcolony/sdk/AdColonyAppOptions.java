// Stand-in for the AdColony SDK's app options (com.adcolony.sdk.AdColonyAppOptions).
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    final Map<String, String> options = new HashMap<>();

    public AdColonyAppOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }
}
