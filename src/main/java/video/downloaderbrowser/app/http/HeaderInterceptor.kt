/*
 * OkHttp interceptor that copies each request's headers, adds the shared ApiManager headers, and
 * sends the request on with the combined set.
 */
package video.downloaderbrowser.app.http

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

internal object HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        //设置header
        val builder: Headers.Builder = chain.request().headers().newBuilder()
        ApiManager.addHeaders(builder)
        // The original headers stay, because the builder started from them.
        return chain.proceed(
            chain.request().newBuilder().headers(builder.build()).build()
        )
    }
}
