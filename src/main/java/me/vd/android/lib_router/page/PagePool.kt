package me.vd.android.lib_router.page

import android.app.Activity

/**
 * Pages by name; a subclass fills mPageMap in registerPages().
 */
abstract class PagePool {

    val mPageMap = HashMap<String, Class<out Activity>>()

    abstract fun registerPages()

    fun getPageClass(name: String): Class<out Activity>? = mPageMap[name]
}
