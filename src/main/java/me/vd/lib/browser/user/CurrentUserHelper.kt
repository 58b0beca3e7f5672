/*
 * Gives one lazily created shared instance whose currentUserId is read again from the
 * WebViewManager singleton on every access.
 */
package me.vd.lib.browser.user

import me.vd.lib.browser.base.WebViewManager

class CurrentUserHelper {

    val currentUserId: Long
        get() = WebViewManager.getInstance().getUserId()

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CurrentUserHelper() }

        val instance: CurrentUserHelper
            get() = instanceLazy.value
    }
}
