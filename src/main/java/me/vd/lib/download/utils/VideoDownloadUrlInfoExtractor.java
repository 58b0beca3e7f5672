/*
 * Sends a HEAD request to a URL, with optional Cookie and Referer headers, and passes the response
 * headers to the callback. If HEAD gets a non-success status, it repeats the request as a GET and
 * reports that response instead. Results arrive on an OkHttp callback thread, except for a URL
 * that does not parse, which fails at once on the calling thread.
 */
package me.vd.lib.download.utils;

import java.io.IOException;

import me.vd.lib.download.core.GDownload;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** Probes a URL before download: a HEAD request (a GET whose body is not read when HEAD is refused) for its headers (size, type, name). */
public class VideoDownloadUrlInfoExtractor {
    public interface ResponseCallback {
        void onResponse(Call call, Headers headers);

        void onFailure(Call call, IOException e);
    }

    public static void requestUrlHeaderInfo(String url, String cookie, ResponseCallback callback) {
        requestUrlHeaderInfo(null, url, cookie, callback);
    }

    public static void requestUrlHeaderInfo(String pageUrl, String url, String cookie, final ResponseCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url.trim());
        if (httpUrl == null) {
            // A call to a placeholder address exists only so that onFailure receives a Call; it is
            // never executed.
            Call call = GDownload.getClient().newCall(new Request.Builder().url("http://invalid.invalid/").build());
            callback.onFailure(call, new IOException("bad url: " + url));
            return;
        }
        final Request.Builder b = new Request.Builder().url(httpUrl);
        if (cookie != null && !cookie.isEmpty()) b.header("Cookie", cookie);
        if (pageUrl != null && pageUrl.startsWith("http")) b.header("Referer", pageUrl);
        GDownload.getClient().newCall(b.head().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing first does not lose anything: the headers stay readable after the body
                // is released.
                response.close();
                if (response.isSuccessful()) {
                    callback.onResponse(call, response.headers());
                    return;
                }
                // Reusing b keeps the Cookie and Referer headers. The GET runs synchronously on
                // this callback thread, and its body is closed unread by the try block.
                Call get = GDownload.getClient().newCall(b.get().build());
                try (Response r = get.execute()) {
                    if (r.isSuccessful()) callback.onResponse(get, r.headers());
                    else callback.onFailure(get, new IOException("HTTP " + r.code()));
                } catch (IOException e) {
                    callback.onFailure(get, e);
                }
            }
        });
    }
}
