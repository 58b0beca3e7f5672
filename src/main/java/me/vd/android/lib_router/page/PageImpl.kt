/*
 * Opens activities by page name. injectPool registers pages in a PagePool and adds a PageObserver
 * to the application's activity lifecycle callbacks. Each openPage variant resolves the name to an
 * Activity class through the pool and starts it from the observer's top activity, with optional
 * extras. openPageByUri parses a VDUrl and, for page-router URLs, passes on its routerName and
 * params. If injectPool has not run, every lookup returns null and nothing opens.
 */
package me.vd.android.lib_router.page

import android.app.Activity
import android.app.Application
import android.content.Intent
import me.vd.android.lib_router.VDUrl

class PageImpl : IPage {

    /**
     * Even a plain openPage goes through startActivityForResult, using request code 0.
     */
    private val DEFAULT_REQUEST_CODE = 0

    private var pageObserver = PageObserver();
    private var pagePool: PagePool? = null;
    override fun injectPool(pagePools: PagePool, app: Application) {
        // Pages are registered before the pool is stored, so lookups only ever see a filled pool.
        pagePools.registerPages()
        pagePool = pagePools
        app.registerActivityLifecycleCallbacks(pageObserver)
    }


    override fun openPage(pageName: String) {
        openPage(pageName, null)
    }

    override fun openPage(pageName: String, param: PageParam?) {
        openPageForResult(pageName, param, DEFAULT_REQUEST_CODE)
    }

    override fun openPageForResult(pageName: String, requestCode: Int) {
        openPageForResult(pageName, null, requestCode)
    }

    override fun openPageForResult(pageName: String, param: PageParam?, requestCode: Int) {
        val activityClass: Class<out Activity>? = findPage(pageName);
        if (activityClass != null) {
            val activity = pageObserver.topActivity;
            // If no class is found or no activity is tracked yet, nothing starts and nothing is
            // logged or thrown.
            if (activity != null) {
                val intent = Intent(activity, activityClass)
                if (param?.param != null) {
                    intent.putExtras(param.param!!)
                }
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    override val topActivity: Activity?
        get() = pageObserver.topActivity

    private fun findPage(pageName: String?): Class<out Activity>? {
        // A null or empty name returns null without consulting the pool.
        if (pageName.isNullOrEmpty()) {
            return null
        }
        return pagePool?.getPageClass(pageName);
    }

    override fun openPageByUri(pageUri: String?) {
        if (pageUri != null) {
            val url = VDUrl(pageUri)
            if (url.isPageRouter()) {
                // The URL's params are copied into a PageParam and become intent extras on the
                // opened activity.
                openPage(url.routerName, PageParam.Builder().put(url.params).create());
            }
        }
    }

    companion object {
        /**
         * Created once on first access under a lock and shared through Router.page() and
         * Router.topActivity.
         */
        val INSTANCE: PageImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PageImpl() }
    }
}
