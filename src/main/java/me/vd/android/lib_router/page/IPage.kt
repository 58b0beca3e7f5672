/*
 * Opens registered activities by name or link, with optional parameters and a request code for a
 * result.
 */
package me.vd.android.lib_router.page

import android.app.Activity
import android.app.Application

/**
 * Opens registered activities by name or router link.
 */
interface IPage {
    fun injectPool(pagePools: PagePool, app: Application)
    fun openPage(pageName: String)
    fun openPage(pageName: String, param: PageParam?)
    fun openPageForResult(pageName: String, requestCode: Int)
    fun openPageForResult(pageName: String, param: PageParam?, requestCode: Int)
    val topActivity: Activity?
    fun openPageByUri(pageUri: String?)
}
