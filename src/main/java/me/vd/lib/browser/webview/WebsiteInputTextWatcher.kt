/*
 * Keeps the address bar's clear icon in step with its text: after each edit, while the field has
 * focus, the icon hides for empty text and shows otherwise.
 */
package me.vd.lib.browser.webview

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import me.vd.lib.browser.R

class WebsiteInputTextWatcher(private val activity: WebviewActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Edits made while unfocused leave the icon alone; the focus listener sets it when focus
        // changes.
        if (activity.findViewById<EditText>(R.id.etInputWebsite).isFocused) {
            if (TextUtils.isEmpty(s.toString())) {
                activity.findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
            } else {
                activity.findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            }
        }
    }
}
