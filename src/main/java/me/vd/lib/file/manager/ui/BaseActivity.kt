/*
 * Base activity for the file manager screens. It paints a white status bar and applies the locale
 * from GlobalIoManager's listener when the base context is attached. It also gives subclasses a
 * main-thread coroutine scope that is cancelled in onDestroy. Its helpers show a loading dialog
 * that is reused, show a confirm dialog, and start activities by class. Results with request code
 * -1 are passed on to the attached fragments.
 */
package me.vd.lib.file.manager.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.vd.lib_pub_sdk.dt.GlobalIoManager
import com.vd.lib_pub_sdk.utils.StatusBarUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import me.vd.lib.file.manager.R
import me.vd.lib.file.manager.widget.alertDialog.setColors
import me.vd.lib.log.glog.Logger
import me.vd.lib.ui.widget.dialog.LoadingDialog

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    private var loadingDialog: LoadingDialog? = null
    /**
     * The CoroutineScope factory adds a Job, so anything launched through this activity is a child
     * of it and cancel() in onDestroy stops it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Above API 23 the overload with 0 is used and light mode is turned on. Older levels only
        // get the colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, resources.getColor(R.color.color_white), 0)
            StatusBarUtil.setLightMode(this)
        } else {
            StatusBarUtil.setColor(this, resources.getColor(R.color.color_white))
        }
        Logger.d("$javaClass onCreate")
    }

    override fun attachBaseContext(newBase: Context?) {
        var newBaseCt = newBase
        // On API 26 and up, the listener's locale is written into newBase's resources
        // configuration and a new context is built from it. A null newBase throws here. Below 26,
        // newBase is passed on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //判断下如果listener 存在。则直接获取。
            if (GlobalIoManager.instance.listener != null) {
                val configuration = newBaseCt!!.resources.configuration
                //设置新的locale 到 Configuration中。
                configuration.setLocale(GlobalIoManager.instance.listener!!.locale)
            }
            //把config 重新设置至新的context中。
            newBaseCt = newBaseCt!!.createConfigurationContext(newBaseCt.resources.configuration)
        }
        super.attachBaseContext(newBaseCt)
    }

    override fun onDestroy() {
        // Cancels the scope's Job before destruction, after which this scope can no longer launch
        // coroutines.
        cancel()
        super.onDestroy()
        Logger.d("$localClassName onDestroy")
    }

    /**
     * The dialog is built once and then reused, so cancelable only applies on the first call and
     * later calls change only the text. runOnUiThread lets callers use this from any thread.
     */
    fun showLoadingDialog(content: String = "", cancelable: Boolean = true) {
        runOnUiThread {
            if (null == loadingDialog) {
                loadingDialog = LoadingDialog(this, LoadingDialog.LoadingStyle.STYLE_LOADING)
                loadingDialog!!.setCancelable(cancelable)
            }
            loadingDialog!!.setLoadingContent(content)
            loadingDialog!!.show()
        }
    }

    /**
     * Does nothing if the dialog was never shown.
     */
    fun dismissLoadingDialog() {
        runOnUiThread {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Explicit intent with no extras or flags.
     */
    fun <T> startActivity(clazz: Class<T>) {
        val intent = Intent()
        intent.setClass(this, clazz)
        startActivity(intent)
    }

    /**
     * The runnable runs only on confirm, and the cancel button just dismisses. The colours are set
     * after show(), with the middle one being orange.
     */
    fun showDeleteDialog(runnable: Runnable, msg: String) {
        val dialog = AlertDialog.Builder(this, R.style.lib_file_manager_AlertDialogButtonAppearance)
            .setTitle(getString(R.string.title_dialog_warning))
            .setMessage(msg)
            .setPositiveButton(
                getString(R.string.file_confirm)
            ) { _, _ -> runnable.run() }
            .setNegativeButton(getString(R.string.file_cancel)) { dialogInterface, _ -> dialogInterface.dismiss() }
            .create()
        dialog.show()
        dialog.setColors(
            ContextCompat.getColor(this, R.color.color_999999),
            ContextCompat.getColor(this, R.color.color_FF774D),
            ContextCompat.getColor(this, R.color.color_999999)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code -1 is handed to every fragment in supportFragmentManager. Any other
        // code stops at super.
        when (requestCode) {
            -1 -> {
                val fragments = supportFragmentManager.fragments
                if (fragments.isNotEmpty()) {
                    for (fragment in fragments) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }

            else -> {}
        }
    }
}
