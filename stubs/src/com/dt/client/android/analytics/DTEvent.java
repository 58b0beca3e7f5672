// Stand-in for the in-house analytics client (com.dt.client.android.analytics.DTEvent): keeps events in memory and, once started with a push URL, posts them in batches over OkHttp.
package com.dt.client.android.analytics;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DTEvent {
    private static final String TAG = "DTEvent";
    private static final int MAX_KEPT = 500;
    private static final List<JSONObject> events = new ArrayList<>();
    private static final List<JSONObject> pending = new ArrayList<>();
    private static OkHttpClient client;

    public static void event(String category, String name, String label, int value, Map<String, ?> params) {
        JSONObject e = new JSONObject();
        try {
            e.put("category", category).put("name", name).put("label", label).put("value", value)
                    .put("time", System.currentTimeMillis())
                    .put("params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        if (DTEventManager.debug) Log.d(TAG, e.toString());
        List<JSONObject> batch = null;
        synchronized (DTEvent.class) {
            events.add(e);
            if (events.size() > MAX_KEPT) events.remove(0);
            if (DTEventManager.started && !DTEventManager.pushUrl.isEmpty()) {
                pending.add(e);
                if (pending.size() >= DTEventManager.pushLimitNum) {
                    batch = new ArrayList<>(pending);
                    pending.clear();
                }
            }
        }
        if (batch != null) post(batch);
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<JSONObject> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    private static void post(List<JSONObject> batch) {
        JSONObject body = new JSONObject();
        try {
            body.put("appName", DTEventManager.appName).put("countryCode", DTEventManager.countryCode)
                    .put("deviceId", DTEventManager.deviceId).put("userId", DTEventManager.userId)
                    .put("events", new JSONArray(batch));
        } catch (Exception ex) {
            Log.w(TAG, ex);
            return;
        }
        synchronized (DTEvent.class) {
            if (client == null) client = new OkHttpClient();
        }
        okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(DTEventManager.pushUrl);
        if (url == null) return;
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "post failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
