/*
 * OkHttp interceptor that rebuilds each request around a copy of its own URL and passes it on. No
 * header, body or URL part is changed.
 */
package me.tz.gpbilling.http

import okhttp3.Interceptor
import okhttp3.Request

class RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val originRequest: Request = chain.request()
        val originUrl = originRequest.url().newBuilder().build()
        val newRequest: Request =
            originRequest.newBuilder()
                .url(originUrl)
                .build()
        return chain.proceed(newRequest)
    }
}
