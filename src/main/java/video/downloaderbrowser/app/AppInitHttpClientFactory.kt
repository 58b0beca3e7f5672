/*
 * Builds the OkHttp client for the HTTP library with two application interceptors. They are added
 * so that the common-header interceptor runs before the file library's own, which therefore sees
 * the headers.
 */
package video.downloaderbrowser.app

import me.dt.util.common.device.DeviceUtils
import me.vd.lib.file.manager.network.api.FileLibApi
import me.vd.lib.http.HttpClientFactory
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.Version

class AppInitHttpClientFactory : HttpClientFactory {

    override fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        //增加公共请求头
        builder.addInterceptor(interceptor)

        //网络拦截，判断下
        builder.addInterceptor(FileLibApi.instance.httpClientInterceptor)

        return builder.build()
    }

    /**
     * Initialized when the factory is constructed, so it exists before any createHttpClient call
     * despite being declared later.
     */
    private val interceptor = object :Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            //增加公共请求头
            val headers = chain.request().headers().newBuilder()
            addCommonHeaders(headers)
            return chain.proceed(
                chain.request().newBuilder().headers(
                    headers.build()
                ).build()
            )
        }

    }

    companion object {

        @JvmStatic
        fun addCommonHeaders(builder: Headers.Builder) {
            builder.add(
                "User-Agent",
                Version.userAgent()
            )
            builder.add("language", DeviceUtils.getLanguage())
            builder.add("country", DeviceUtils.getCountry())
            builder.add("versionCode", "1.1.1")
            builder.add("appType", "downloaderpro")
            // deviceId is sent only once the application has a device model.
            VDApplication.get().deviceModel?.let {
                builder.add("deviceId", it.deviceId)
            }
        }
    }

}
