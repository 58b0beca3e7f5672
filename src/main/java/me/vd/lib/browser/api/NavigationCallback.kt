/*
 * Host-supplied hooks for navigating to the host's home and download screens.
 */
package me.vd.lib.browser.api

import android.content.Context

interface NavigationCallback {

    fun onGoHome(context: Context)

    fun onGoDownload(context: Context)
}
