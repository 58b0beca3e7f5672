/*
 * Click handler that opens the bookmark screen from the given activity and then dismisses the
 * dialog it was built with.
 */
package me.vd.lib.browser.webview

import android.view.View
import androidx.appcompat.app.AlertDialog
import me.vd.lib.browser.bookmark.BookMarkActivity

internal class BookMarkLimitClickListener(
    private val activity: WebviewActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        BookMarkActivity.startActivity(activity)
        dialog.dismiss()
    }

}
