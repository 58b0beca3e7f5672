/*
 * Closes whichever dialog it is attached to when any of its buttons is clicked.
 */
package me.vd.lib.browser.webview

import android.content.DialogInterface

internal object BookMarkLimitCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
