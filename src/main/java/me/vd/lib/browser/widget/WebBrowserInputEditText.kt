/*
 * A search box wrapper that inflates an input field and a clear icon and passes their events to
 * two optional listeners. After each text change, the watcher shows the clear icon only for
 * non-blank text. It forwards the raw text to onTextChangeListener only while the field has focus,
 * so calling setText on an unfocused field stays silent. Tapping the clear icon reports the text
 * it is about to discard and then empties the field, and the watcher then hides the icon.
 */
package me.vd.lib.browser.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import me.vd.lib.browser.R

/**
 * @Description: webview的搜索输入框
 */
class WebBrowserInputEditText : FrameLayout {

    /**
     * 输入框
     */
    private lateinit var etInput: EditText

    private lateinit var ivClose: ImageView

    var onTextChangeListener: OnTextChangeListener? = null

    var inputEditTextListener: InputEditTextListener? = null

    /**
     * edittext内容更改监听
     */
    interface OnTextChangeListener {
        fun onTextAfterChange(txt: String)
    }

    interface InputEditTextListener {
        fun onCloseClick(clearText: String)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflate =
            inflate(getContext(), R.layout.lib_web_view_input_edittext, this)

        etInput = inflate.findViewById(R.id.etInput)
        ivClose = inflate.findViewById(R.id.ivClose)

        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener gets the text before it is cleared, so it sees what was removed;
                // swapping these two lines would pass it an empty string.
                inputEditTextListener?.onCloseClick(etInput.text.toString())
                etInput.setText("")
            }
        })

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                //更改ivClear显示/隐藏
                if (!s.toString().isBlank()) {
                    ivClose.visibility = View.VISIBLE
                } else {
                    ivClose.visibility = View.GONE
                }
                // This focus check keeps programmatic changes on an unfocused field from reaching
                // the listener, while typing in the focused field reports every edit.
                if (etInput.isFocused) {
                    //实时传递当前输入
                    onTextChangeListener?.onTextAfterChange(s.toString())
                }
            }
        })
    }


    /**
     * Returns trimmed text, while the change listener and the close callback get untrimmed text;
     * for example, "  cat " comes back here as "cat".
     */
    fun getText(): String {
        return etInput.text.toString().trim()
    }

    fun setText(text: String) {
        etInput.setText(text)
    }

    /**
     * 搜索按键
     */
    fun setActionSearchListener(listener: TextView.OnEditorActionListener) {
        // The editor action listener is attached straight to the inner field, so the IME search
        // key is delivered to the caller's listener unchanged.
        etInput.setOnEditorActionListener(listener)
    }

    /**
     * 设置edittext获取焦点
     */
    fun requestEtinputFocus() {
        etInput.requestFocus()
    }

}
