/*
 * Builder copies string pairs into one Bundle, and create() hands that bundle to a new PageParam
 * as its param.
 */
package me.vd.android.lib_router.page

import android.os.Bundle

/**
 * Extras handed to an opened page.
 */
class PageParam {

    var param: Bundle? = null

    class Builder {
        private val bundle = Bundle()

        fun put(params: Map<String, String>): Builder = apply {
            for ((key, value) in params) bundle.putString(key, value)
        }

        fun create(): PageParam = PageParam().also { it.param = bundle }
    }
}
