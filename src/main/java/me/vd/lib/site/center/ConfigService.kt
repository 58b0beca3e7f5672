/*
 * Fetches text from a URL asynchronously with one shared OkHttp client and reports the outcome
 * through a ConfigCallback. get builds a GET request with a fixed mobile browser User-Agent and
 * enqueues it. The result is mapped to onSuccess with the body text, or to onError with a code: -1
 * for network failures and empty bodies, or the HTTP status for unsuccessful responses.
 */
package me.vd.lib.site.center

import android.content.Context
import me.vd.lib.site.center.api.ConfigCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ConfigService {
    var client = OkHttpClient()

    /**
     * @param context Context
     * @param rawUrl String
     * @param callback ConfigCallback<String>
     */
    fun get(context: Context, rawUrl: String, callback: ConfigCallback<String>) {
        var request = Request.Builder()
            .url(rawUrl)
            .addHeader(
                "User-Agent",
                " Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.122 Mobile Safari/537.36"
            )
            .build()
        // enqueue runs the request off the calling thread, and both callbacks below fire on an
        // OkHttp worker thread, so callers must switch threads before touching views.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(-1, e.message ?: "")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful()) {
                    val resp = response.body()!!.string()
                    if (resp.isNotEmpty()) {
                        callback.onSuccess(resp)
                    } else {
                        callback.onError(-1, "")
                    }
                } else {
                    response.close()
                    callback.onError(response.code(), "")
                }
            }
        })
    }
}
