/*
 * Swaps the address bar's trailing icons as focus changes. While the input has focus, the refresh
 * icon hides and the clear icon shows only when there is text. When focus leaves, refresh returns
 * and clear hides.
 */
package me.vd.lib.browser.webview

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import me.vd.lib.browser.R

internal class SearchFocusChangeListener(private val activity: WebviewActivity) :
    View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            activity.findViewById<ImageView>(R.id.ivRefresh).visibility = View.GONE
            // WebsiteInputTextWatcher keeps this clear icon in step with later edits while the
            // field stays focused.
            activity.findViewById<ImageView>(R.id.ivClose).visibility =
                if (TextUtils.isEmpty(activity.findViewById<EditText>(R.id.etInputWebsite).text)) View.GONE else View.VISIBLE
        } else {
            activity.findViewById<ImageView>(R.id.ivRefresh).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
        }
    }

}
