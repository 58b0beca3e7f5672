package me.vd.lib.http;

import okhttp3.OkHttpClient;

/**
 * Holds the shared OkHttp client, built once from the factory the app sets (a plain client without one).
 */
public class HttpLib {

    private static final HttpLib INSTANCE = new HttpLib();

    private HttpClientFactory httpClientFactory;
    private OkHttpClient client;

    public static HttpLib getInstance() {
        return INSTANCE;
    }

    public synchronized void setHttpClientFactory(HttpClientFactory factory) {
        httpClientFactory = factory;
        client = null;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = httpClientFactory != null ? httpClientFactory.createHttpClient() : new OkHttpClient();
        }
        return client;
    }
}
