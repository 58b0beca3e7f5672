/*
 * Reports each paste from the text context menu to a listener.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * Handle edittext menu "paste" action
 */
class MenuActionEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {
    var onMenuItemClickListener: OnMenuItemClickListener? = null

    interface OnMenuItemClickListener {
        fun onPaste(text: String)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Super runs first so the pasted text is already in the field; onPaste then gets the whole
        // field's text, not only the pasted part, and super's result is returned unchanged.
        val onTextContextMenuItem = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.paste -> onMenuItemClickListener?.onPaste(this.text.toString())
        }
        return onTextContextMenuItem
    }
}
