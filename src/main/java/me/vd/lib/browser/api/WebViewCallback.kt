/*
 * Host-supplied hooks for download filtering and completion, back navigation, click actions and
 * analytics events. Only onHandleCustomDownloadParseAction has a body, so an implementer must
 * override every other member.
 */
package me.vd.lib.browser.api

import android.app.Activity
import android.content.Context

interface WebViewCallback {

    fun onFilterDownloadUrl(context: Context, downloadUrl: String): Boolean

    fun onWebViewBack(context: Context)

    /**
     * The default body returns false, so implementers may leave it out.
     */
    fun onHandleCustomDownloadParseAction(activity: Activity, pageUrl: String, downloadTitle: String): Boolean = false

    fun onDownloadComplete(context: Context, pageUrl: String)

    fun onClickDownloadSpeed(context: Context)

    fun onClickDownloadNoVideoFound(context: Context, url: String)

    fun onNewDownloadStart()

    fun onDT(eventName: String?, map: Map<String, Any?>?)

    fun onDTPageView(pageName: String)

    fun onDTAddBookMark(url: String)

    fun onDTLoadUrl(url: String)
}
