/*
 * Observes the bookmark save result code. A code of 0 shows a success toast, -1 opens the bookmark
 * limit dialog, and -2 or any other code does nothing.
 */
package me.vd.lib.browser.webview

import androidx.lifecycle.Observer
import me.vd.lib.browser.R
import me.vd.lib.vdutils.utils.ToastUtil

internal class SaveBookMarkObserver(private val activity: WebviewActivity) : Observer<Int> {

    override fun onChanged(t: Int) {
        if (t == 0) {
            ToastUtil.showMsg(
                activity,
                activity.getString(R.string.web_browser_save_bookmark_success)
            )
        } else if (t == -1) {
            activity.showBookMarkLimitDialog()
        } else if (t == -2) {

        }
    }
}
