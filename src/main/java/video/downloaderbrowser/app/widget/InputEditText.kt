/*
 * Wraps an EditText with a clear button in one inflated layout. A text watcher shows the button
 * only while the text has non-blank content, and the button notifies inputEditTextListener and
 * then empties the field, which in turn hides the button through the watcher.
 */
package video.downloaderbrowser.app.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import video.downloaderbrowser.app.R

class InputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    interface InputEditTextListener {
        fun onClear()
    }


    private lateinit var etInput: EditText
    private lateinit var ivClose: ImageView

    init {
        val view = View.inflate(context, R.layout.view_input_edittext, this)
        etInput = view.findViewById(R.id.etInput)
        // The clear button's id comes from the file manager library's resources, not this app's R.
        ivClose = view.findViewById(me.vd.lib.file.manager.R.id.ivClose)
        ivClose.setOnClickListener {
            inputEditTextListener?.onClear()
            etInput.setText("")
        }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty, so "  " keeps the button hidden.
                if (s.toString().isNotBlank()) {
                    ivClose.visibility = View.VISIBLE
                } else {
                    ivClose.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    fun getText(): String {
        // Trimmed, so leading and trailing spaces never reach callers, while the field itself
        // keeps them.
        return etInput.text.toString().trim()
    }

    fun setText(text: String) {
        etInput.setText(text)
    }

    var inputEditTextListener: InputEditTextListener? = null

    fun setActionSearchListener(listener: TextView.OnEditorActionListener) {
        etInput.setOnEditorActionListener(listener)
    }
}
