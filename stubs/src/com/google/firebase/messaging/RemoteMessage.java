// Stand-in for Firebase Messaging's message (com.google.firebase.messaging.RemoteMessage), read from its bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    /**
     * A sent time stored in the bundle as a Long rather than a string gives 0 in this stub, unlike
     * Firebase's RemoteMessage, which returns that Long.
     */
    public long getSentTime() {
        return parse(bundle.getString("google.sent_time"));
    }

    public int getTtl() {
        return (int) parse(bundle.getString("google.ttl"));
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                String v = bundle.getString(key);
                if (v != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, v);
                }
            }
        }
        return data;
    }

    private static long parse(String s) {
        if (s == null) return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
