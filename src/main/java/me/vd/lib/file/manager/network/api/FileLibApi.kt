/*
 * Holds process-wide settings for the file library's network calls and provides one OkHttp
 * interceptor shared by its clients. For requests that are not background requests, the
 * interceptor fails fast when the device is offline. It counts requests in flight so the host's
 * loading dialog opens on the first and closes after the last, and it shows a toast on network
 * errors. Calling init registers the singleton for activity lifecycle events, and the resumed
 * activity it tracks becomes the dialog's owner.
 */
package me.vd.lib.file.manager.network.api

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.widget.Toast

import java.io.IOException

import kotlin.LazyThreadSafetyMode.SYNCHRONIZED

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dt.util.common.net.NetworkUtils
import me.vd.lib.file.manager.ContextRef
import me.vd.lib.file.manager.ui.BaseActivity
import me.vd.lib.log.glog.GLog

import okhttp3.Interceptor
import okhttp3.Request

import retrofit2.HttpException

class FileLibApi private constructor() : ActivityLifecycleCallbacks {

    companion object {
        /**
         * SYNCHRONIZED laziness creates exactly one instance even when first touched from several
         * threads at once.
         */
        private val instanceLazy = lazy(SYNCHRONIZED) { FileLibApi() }

        val instance: FileLibApi get() = instanceLazy.value
    }

    /**
     * Volatile so a value written by init on one thread is seen by OkHttp threads without locking.
     */
    @Volatile
    var host: String = ""

    @Volatile
    var fileProviderAuth: String = ""

    @Volatile
    var fileActionCallback: FileActionCallback? = null

    /**
     * Written and cleared by lifecycle callbacks, and read in the main-thread coroutines below.
     */
    private var currentActivity: Activity? = null

    // Requests that have shown the loading dialog and not yet finished; touched only on the main thread.
    private var loadingCount = 0


    private val interceptorLazy = lazy(SYNCHRONIZED) {
        Interceptor { chain ->
            var request: Request? = null
            // Background URLs skip the offline check, the loading dialog and the error toast.
            val checkBackgroundRequest =
                PrivateFolderHttpService.checkBackgroundRequest(chain.request().url().toString())
            if (checkBackgroundRequest) {
                GLog.d(msg = "background request")
                request = chain.request()
                return@Interceptor chain.proceed(request)
            } else if (!NetworkUtils.isNetworkAvailable(ContextRef.getInstance().context)) {
                GlobalScope.launch {
                    showNetworkError()
                }
                // Throwing an IOException makes the OkHttp call fail without ever reaching the
                // network.
                throw IOException("network is not available")
            }

            try {
                // The increment and the matching decrement in finishLoading are both queued on the
                // main thread in order. For example, with two overlapping requests the count goes
                // 1, 2, then 1 with the dialog kept open, then 0 and the dialog closes.
                GlobalScope.launch(Dispatchers.Main) {
                    loadingCount++
                    (currentActivity as? BaseActivity)?.let {
                        fileActionCallback?.onShowLoadingDialog(it)
                    }
                }
                request = chain.request()
                val res = chain.proceed(request)
                finishLoading()
                return@Interceptor res
            } catch (e: IOException) {
                finishLoading()
                GlobalScope.launch {
                    showNetworkError()
                }
                throw IOException(e)
            } catch (e: HttpException) {
                finishLoading()
                GlobalScope.launch {
                    showNetworkError()
                }
                throw HttpException(e.response())
            } catch (e: RuntimeException) {
                finishLoading()
                throw e
            }
        }
    }

    val httpClientInterceptor: Interceptor get() = interceptorLazy.value

    // Ends one request's share of the loading dialog on the main thread; the last one closes it.
    private fun finishLoading() {
        GlobalScope.launch(Dispatchers.Main) {
            loadingCount--
            (currentActivity as? BaseActivity)?.takeIf { loadingCount == 0 }?.let {
                fileActionCallback?.onDismissLoadingDialog(it)
            }
        }
    }

    // Tells the user on the main thread that the request could not be made.
    private suspend fun showNetworkError() {
        withContext(Dispatchers.Main) {
            ContextRef.getInstance().context?.let {
                Toast.makeText(it, "network is not available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Synchronized
    fun init(host: String) {
        GLog.d(msg = "http host = $host")
        this.host = host

        // Without a context the callbacks are not registered, so currentActivity stays null and no
        // loading dialog is shown.
        if (ContextRef.getInstance().context != null) {
            (ContextRef.getInstance().context.applicationContext as Application).registerActivityLifecycleCallbacks(
                this
            )
        }
    }

    val deviceId: String
        get() = fileActionCallback?.getDeviceId() ?: ""

    val userId: String
        get() = fileActionCallback?.getUserId() ?: ""

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // This identity check stops the destruction of an older activity from clearing a newer one
        // that is already resumed.
        if (currentActivity === activity) currentActivity = null
    }

}
