/*
 * Sends asynchronous GET requests through one shared OkHttp client with 5-second read and write
 * timeouts, and reports the outcome through a generic callback. Because the call is enqueued, the
 * callback methods run on an OkHttp worker thread rather than the caller's thread.
 */
package me.vd.lib.browser.http

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object HttpUtil {

    /**
     * This is a var, so it can be replaced, and each request uses whichever client is set when
     * request is called.
     */
    var okHttpClient = OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS).build()

    fun request(url: String, callback: HttpCallBack<String>) {
        val request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            // The code -1 marks a transport failure such as a timeout, which keeps it apart from
            // the HTTP status codes reported for unsuccessful responses.
            override fun onFailure(call: Call, e: IOException) {
                // If the exception has no message, onFail is called with an empty message.
                callback.onFail(-1, e.message ?: "")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() reads the whole body, and a null body is reported as an empty
                    // string.
                    callback.onSuccess(response.body()?.string() ?: "")
                } else {
                    // The body is never read on this path, so the response is closed here to
                    // release the connection before reporting the status code with an empty
                    // message.
                    response.close()
                    callback.onFail(response.code(), "")
                }
            }

        })
    }

    interface HttpCallBack <T>{
        fun onSuccess(data: T)
        fun onFail(code: Int,msg:String)
    }
}
