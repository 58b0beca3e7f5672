/*
 * Handles the keyboard's search action in the address bar. The typed text is trimmed, turned into
 * a loadable URL by CheckUtil.getFormatUrl and loaded. Then the keyboard closes and the field
 * loses focus.
 */
package me.vd.lib.browser.webview

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import me.vd.lib.browser.R
import me.vd.lib.browser.util.CheckUtil
import me.vd.lib.vdutils.utils.SoftKeyboardUtil

internal class WebsiteInputEditorActionListener(private val activity: WebviewActivity) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val input = activity.findViewById<EditText>(R.id.etInputWebsite).text.toString()
            // The trim removes every leading and trailing char up to a space, so tabs and newlines
            // go too.
            val url = CheckUtil.getFormatUrl(input.trim({ it <= ' ' }))
            activity.loadWebUrl(url)
            SoftKeyboardUtil.hideSoftKeyboard(v)
            activity.findViewById<EditText>(R.id.etInputWebsite).clearFocus()
            return true
        }
        // Returning false for any other action lets the default editor handling run.
        return false
    }


}
