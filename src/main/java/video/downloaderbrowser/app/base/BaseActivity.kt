/*
 * Shared base for the app's activities. Each subclass gets a main-thread coroutine scope tied to
 * its lifetime, a view lookup cache, a context wrapped in the chosen language, page-view tracking
 * and status bar styling on create, title bar setup helpers, and one reusable loading dialog.
 * onDestroy tears down the coroutines, then the disposables, then the loading dialog, all before
 * the framework callback runs. Results delivered to the activity are passed on to its fragments
 * only when they report success.
 */
package video.downloaderbrowser.app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import me.vd.lib.log.api.IDataTracker
import me.vd.lib.log.glog.GLog
import me.vd.lib.service.loader.ServicesLoader
import me.vd.lib.vdutils.utils.StatusBarUtil
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.api.DisposableManager
import video.downloaderbrowser.app.file.browse.VideoActivity
import video.downloaderbrowser.app.language.LanguageManager
import video.downloaderbrowser.app.language.LanguageUtil
import video.downloaderbrowser.app.widget.dialog.AnalyzeDialog
import video.downloaderbrowser.app.widget.dialog.LoadingDialog

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    /**
     * CoroutineScope adds a Job when the context has none, so this scope can be cancelled as a
     * whole in onDestroy; launches run on the main thread unless they switch dispatchers.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Created lazily on first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    open fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // A missing view is stored as null, which this check treats as a miss, so an id not yet in
        // the layout is looked up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Stored views outlive a new content view, so after replacing the layout this must be called
     * or lookups return views from the old one.
     */
    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tracker is optional: when no implementation loads, no page view is reported;
        // otherwise the fully qualified class name is sent.
        val dataTracker = ServicesLoader.load(IDataTracker::class.java)
        if (dataTracker != null) {
            dataTracker.onPageView(this.javaClass.name)
        }
        GLog.d(this.javaClass.toString() + " onCreate")
        // Every activity except VideoActivity gets the light status bar mode on a white color.
        if (this.javaClass != VideoActivity::class.java) {
            StatusBarUtil.setStatusBarMode(this, true, R.color.color_white)
        }
    }

    /**
     * Cancelling first stops pending work in this scope before teardown; the dialog is dismissed
     * before super.onDestroy so its window is not leaked, and the reference is cleared so it is
     * never reused.
     */
    override fun onDestroy() {
        cancel()//协程
        DisposableManager.dispose(this)
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
        GLog.d("$localClassName onDestroy")
    }

    /**
     * Wrapping happens before anything is inflated, so resources resolve in the language selected
     * in LanguageManager for the whole activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LanguageUtil.attachBaseContext(
                newBase,
                LanguageManager.instance.currentSelectLanguage
            )
        )
    }

    /**
     * Shows a text button in the title bar and hides the icon menu; the back icon always finishes
     * the activity.
     */
    protected fun initTitleWithTextMenu(
        titleRes: Int,
        menuRes: Int,
        onClickListener: View.OnClickListener?
    ) {
        // A lookup that finds no view throws on first use; the catch logs it so screens without
        // this title bar do not crash, but every step after the failing one is skipped.
        try {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.setText(titleRes)
            val ivMenu = findViewById<ImageView>(R.id.iv_menu)
            ivMenu.visibility = View.GONE
            val btnTitleMenu = findViewById<TextView>(R.id.btn_title_menu)
            btnTitleMenu.visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_title_menu).setText(menuRes)
            findViewById<TextView>(R.id.btn_title_menu).setOnClickListener(onClickListener)
            findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        } catch (e: Exception) {
            GLog.d("initTitle error:" + e.message)
        }
    }

    /**
     * Mirror of the text variant: shows the icon menu with the given drawable and hides the text
     * button.
     */
    protected fun initTitleWithIconMenu(
        titleRes: Int,
        menuDrawableRes: Int,
        onClickListener: View.OnClickListener?
    ) {
        try {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.setText(titleRes)
            val ivMenu = findViewById<ImageView>(R.id.iv_menu)
            ivMenu.visibility = View.VISIBLE
            val btnTitleMenu = findViewById<TextView>(R.id.btn_title_menu)
            btnTitleMenu.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_menu).setImageResource(menuDrawableRes)
            findViewById<ImageView>(R.id.iv_menu).setOnClickListener(onClickListener)
            findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        } catch (e: Exception) {
            GLog.d("initTitle error:" + e.message)
        }
    }

    private var loadingDialog: LoadingDialog? = null
    private var analyzeDialog: AnalyzeDialog? = null

    /**
     * Can be called from any thread because the work is posted to the UI thread. The dialog is
     * built once and reused, so cancelOnBackPressed only applies on the first call; an empty
     * message hides the message view, so showLoadingDialog() shows the dialog with no text.
     */
    fun showLoadingDialog(message: String = "", cancelOnBackPressed: Boolean = true) {
        runOnUiThread {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(
                    this@BaseActivity,
                    LoadingDialog.LoadingStyle.STYLE_LOADING
                )
                loadingDialog!!.setCancelable(cancelOnBackPressed)
            }
            if (message.isEmpty()) {
                loadingDialog!!.messageView!!.visibility = View.GONE
            } else {
                loadingDialog!!.messageView!!.visibility = View.VISIBLE
                loadingDialog!!.messageView!!.text = message
            }
            loadingDialog!!.show()
        }
    }

    /**
     * Keeps the instance so the next showLoadingDialog reuses it.
     */
    fun dismissLoadingDialog() {
        runOnUiThread {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }

        }
    }

    /**
     * Activity state is checked both before posting and inside the posted block, since it can
     * start finishing between the two; unlike dismissLoadingDialog, this does nothing once the
     * activity is finishing.
     */
    fun dismissOnlyLoadingDialog(){
        if(isFinishing||isDestroyed) return
        runOnUiThread {
            if (loadingDialog != null && !isDestroyed && !isFinishing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results stop here and never reach fragments.
        if (resultCode != RESULT_OK) {
            return
        }
        val fms = supportFragmentManager.fragments
        if (fms.isNotEmpty()) {
            // Every fragment receives the same request code, so each must filter by code itself.
            for (fm in fms) fm.onActivityResult(requestCode, resultCode, data)
        }
    }
}
