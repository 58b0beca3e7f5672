/*
 * Base activity that is a main-thread coroutine scope tied to its own lifetime, reports a page
 * view under its class name on create, and applies the locale from WebViewManager to its base
 * context.
 */
package me.vd.lib.browser.base

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

import me.vd.lib.log.glog.GLog

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    private val scope = CoroutineScope(Dispatchers.Main)

    //重要事件统计
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebViewManager.getInstance().localWebViewCallback?.onDTPageView(javaClass.name)
        GLog.d("${javaClass} onCreate")
    }

    public override fun onDestroy() {
        // Cancels every coroutine launched in this scope before the activity is torn down, so none
        // keep running against a destroyed activity.
        cancel()
        super.onDestroy()
        GLog.d("${localClassName} onDestroy")
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    public override fun attachBaseContext(newBase: Context) {
        var context = newBase;
        // The locale is applied only on API 26 and up; on older versions the base context is used
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val configuration = context.resources.configuration
            val locale = WebViewManager.getInstance().getLocale()
            configuration.setLocale(locale)
            context = newBase.createConfigurationContext(context.resources.configuration)
        }
        super.attachBaseContext(context);
    }
}
