/*
 * Sends JSON POST requests through one shared OkHttpClient and delivers their results on the main
 * thread. post(url) makes a PostBuilder over the singleton, jsonParams sets the body, and enqueue
 * runs the call on OkHttp's threads, then posts onResponse or onFailure to the main looper.
 */
package me.dt.libok;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import me.dt.libok.response.callback.IResponseCallBackHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small OkHttp front: post(url).jsonParams(json).enqueue(handler); the handler is called on the main thread.
 */
public class OkHttpManager {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile OkHttpManager instance;

    /**
     * One client means every request shares its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) instance = new OkHttpManager();
            }
        }
        return instance;
    }

    public static PostBuilder post(String url) {
        return new PostBuilder(getInstance(), url);
    }

    public static class PostBuilder {
        private final OkHttpManager manager;
        private final String url;
        /**
         * Without a call to jsonParams, the body is an empty JSON object.
         */
        private String json = "{}";

        PostBuilder(OkHttpManager manager, String url) {
            this.manager = manager;
            this.url = url;
        }

        public PostBuilder jsonParams(String json) {
            this.json = json;
            return this;
        }

        public void enqueue(final IResponseCallBackHandler handler) {
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
            manager.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // A network-level failure has no HTTP status, so 0 is passed as the code.
                    manager.mainHandler.post(() -> handler.onFailure(0, e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Every HTTP status, 404 and 500 included, goes to onResponse; only I/O errors
                    // reach onFailure.
                    final int code = response.code();
                    String body;
                    try {
                        body = response.body() != null ? response.body().string() : "";
                    } catch (IOException e) {
                        manager.mainHandler.post(() -> handler.onFailure(code, e.getMessage()));
                        return;
                    } finally {
                        // Closing in finally frees the connection whether or not reading the body
                        // succeeded.
                        response.close();
                    }
                    // The lambda needs a final copy of the body to capture.
                    final String text = body;
                    manager.mainHandler.post(() -> handler.onResponse(code, text));
                }
            });
        }
    }
}
