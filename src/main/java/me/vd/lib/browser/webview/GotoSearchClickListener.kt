/*
 * Click handler that forwards the click to the activity's gotoSearch.
 */
package me.vd.lib.browser.webview

import android.view.View

internal class GotoSearchClickListener(private val activity: WebviewActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.gotoSearch()
    }

}
