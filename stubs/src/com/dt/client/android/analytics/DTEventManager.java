// Stand-in for the in-house analytics client's setup (com.dt.client.android.analytics.DTEventManager): holds the report settings DTEvent uses.
package com.dt.client.android.analytics;

import android.content.Context;

public class DTEventManager {
    static volatile String pushUrl = "";
    static volatile boolean debug;
    static volatile boolean started;
    static volatile String appName = "";
    static volatile String countryCode = "";
    static volatile String deviceId = "";
    static volatile long userId;
    static volatile int pushLimitNum = 1;
    static volatile int pushTime;

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setPushUrl(String url) {
            pushUrl = url == null ? "" : url;
            return this;
        }

        public Builder setDebug(boolean value) {
            debug = value;
            return this;
        }

        public Builder setAppName(String value) {
            appName = value;
            return this;
        }

        public Builder setCountryCode(String value) {
            countryCode = value;
            return this;
        }

        public Builder setDeviceId(String value) {
            deviceId = value;
            return this;
        }

        public Builder setUserId(long value) {
            userId = value;
            return this;
        }

        public Builder setPushLimitNum(int value) {
            pushLimitNum = Math.max(1, value);
            return this;
        }

        public Builder setPushTime(int value) {
            pushTime = value;
            return this;
        }

        public void start() {
            started = true;
        }
    }
}
