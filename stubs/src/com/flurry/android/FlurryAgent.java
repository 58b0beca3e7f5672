// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): events are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "Flurry";

    /**
     * Ignored here, unlike Flurry.
     */
    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * Only logs; the key and log flag are dropped.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "init");
        }
    }

    public static final class UserProperties {
        public static void add(String propertyName, String propertyValue) {
        }
    }
}
