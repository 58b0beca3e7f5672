/*
 * Combines a text field and a clear icon, both inflated from one layout into this LinearLayout. A
 * text watcher shows the icon only while the text is not blank. Tapping the icon empties the
 * field, and the same watcher then hides the icon before the optional close listener is called.
 */
package com.vd.lib_pub_sdk.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vd.lib_pub_sdk.R

class InputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var etInput: EditText
    private lateinit var ivClose: ImageView
    private var closeListener: OnClickListener? = null;

    init {
        // Passing this as the parent attaches the inflated children to this layout, so rootView is
        // this view itself.
        val rootView = View.inflate(context, R.layout.view_input_edittext, this)
        val etInput: EditText = rootView.findViewById(R.id.etInput)
        val ivClose: ImageView = rootView.findViewById(R.id.ivClose)
        this.etInput = etInput
        this.ivClose = ivClose
        // The field is cleared before the listener runs, so a close listener that reads the text
        // sees it empty.
        ivClose.setOnClickListener {
            etInput.setText("");
            closeListener?.onClick(it)
        }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Whitespace-only text counts as blank, so "   " hides the icon; until the first
            // change the icon keeps the visibility set in the layout.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotBlank()) {
                    ivClose.visibility = View.VISIBLE
                } else {
                    ivClose.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Trims the text, so "  abc " is returned as "abc" while the field itself keeps the spaces.
     */
    fun getText(): String {
        return etInput.text.toString().trim()
    }

    fun setText(text: String) {
        etInput.setText(text)
    }

    /**
     * Editor action listeners are set rather than added, so a second call replaces the first.
     */
    fun setActionSearchListener(listener: TextView.OnEditorActionListener) {
        etInput.setOnEditorActionListener(listener)
    }

    fun getEtInput(): EditText {
        return etInput
    }

    fun setCloseListener(listener: OnClickListener) {
        this.closeListener = listener
    }

}
