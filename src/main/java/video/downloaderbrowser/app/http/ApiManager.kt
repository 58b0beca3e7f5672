/*
 * Lazily builds and caches two Retrofit services, one with RxJava2 call adapters and one with
 * coroutine call adapters, both against a host string read from MMKV with a built-in default. Each
 * getter creates its own OkHttp client with the shared header interceptor. For hosts containing
 * "https", the client also gets a TLS socket factory backed by the platform trust store and a
 * hostname verifier. Both getters write the same okHttpClient field, so it holds whichever client
 * was built last. The host is read only on the first build, so a later change to the stored value
 * does not reach services that are already cached.
 */
package video.downloaderbrowser.app.http

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import me.dt.libbase.mmkv.MMKVManager
import me.dt.util.common.device.DeviceUtils
import me.vd.lib.log.glog.GLog

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.Version

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import video.downloaderbrowser.app.VDApplication
import video.downloaderbrowser.app.api.KotlinCoroutineApi
import video.downloaderbrowser.app.api.OkHttpApi

object ApiManager {

    /**
     * Set at most once by getOkHttpApi; non-null means the RxJava client and converter are already
     * configured.
     */
    private var retrofit: Retrofit? = null
    private var coroutineRetrofit: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null
    private var kotlinCoroutineApi: KotlinCoroutineApi? = null
    /**
     * Cached service instances; each getter returns them directly once they are non-null.
     */
    private var okHttpApi: OkHttpApi? = null
    private val headerInterceptor: Interceptor = HeaderInterceptor

    // Trust manager backed by the platform's trust store
    private val systemTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore makes the factory load the platform's default trust anchors.
        factory.init(null as KeyStore?)
        // Throws NoSuchElementException if the platform supplies no X509TrustManager, so the first
        // https client build fails.
        factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    /**
     * Pairs the system trust manager with a fresh SecureRandom; returns null after logging if TLS
     * setup throws.
     */
    private fun createSslSocketFactory(): SSLSocketFactory? {
        try {
            val sslContext =
                SSLContext.getInstance("TLS") //TLS
            val trustManagers =
                arrayOf<TrustManager>(systemTrustManager)
            sslContext.init(null, trustManagers, SecureRandom())
            return sslContext.socketFactory
        } catch (e: Exception) {
            GLog.d("init ssl error = ${e.message}")
        }
        return null
    }

    @JvmStatic
    fun getOkHttpApi(): OkHttpApi {
        if (okHttpApi == null) {
            // The default string is used only when KEY_HOST has never been stored.
            val host = MMKVManager.getInstance().getString(null, "KEY_HOST", "https://api.example/vu/")
            if (retrofit == null) {
                val builder = OkHttpClient.Builder()
                builder.addInterceptor(headerInterceptor)
                if (host.contains("https")) {
                    // The !! throws if createSslSocketFactory returned null, so this getter fails
                    // instead of building a client without TLS.
                    builder.sslSocketFactory(createSslSocketFactory()!!, systemTrustManager)
                    builder.hostnameVerifier(RetrofitHostnameVerifier)
                }
                // Overwrites any client stored by getKotlinCoroutineApi.
                okHttpClient = builder.build()
                retrofit = Retrofit.Builder()
                    .client(okHttpClient!!)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(host)
                    .build()
            }
            okHttpApi = retrofit!!.create(
                OkHttpApi::class.java
            )
        }
        return okHttpApi!!
    }

    @JvmStatic
    fun getKotlinCoroutineApi(): KotlinCoroutineApi {
        if (kotlinCoroutineApi == null) {
            val host = MMKVManager.getInstance().getString(null, "KEY_HOST", "https://api.example/vu/")
            if (coroutineRetrofit == null) {
                val builder = OkHttpClient.Builder()
                builder.addInterceptor(headerInterceptor)
                if (host.contains("https")) {
                    builder.sslSocketFactory(createSslSocketFactory()!!, systemTrustManager)
                    builder.hostnameVerifier(CoroutineHostnameVerifier)
                }
                okHttpClient = builder.build()

                coroutineRetrofit = Retrofit.Builder()
                    .client(okHttpClient!!)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .baseUrl(host)
                    .build()
            }
            kotlinCoroutineApi = coroutineRetrofit!!.create(
                KotlinCoroutineApi::class.java
            )
        }
        return kotlinCoroutineApi!!
    }

    @JvmStatic
    fun addHeaders(builder: Headers.Builder) {
        // Called by HeaderInterceptor on every request; add appends, so a header name already on
        // the request appears twice.
        builder.add("User-Agent", Version.userAgent())
        //语言
        builder.add("language", DeviceUtils.getLanguage())
        builder.add("country", DeviceUtils.getCountry())
        builder.add("versionCode", "1.1.1")
        builder.add("appType", "downloaderpro")
        // deviceId is sent only once the application holds a device model.
        VDApplication.get().deviceModel?.let { model ->
            builder.add("deviceId", model.deviceId)
        }
    }
}
