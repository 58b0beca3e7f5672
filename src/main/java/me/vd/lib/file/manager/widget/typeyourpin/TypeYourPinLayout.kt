/*
 * Collects a 4-digit PIN. Every edit of the hidden field redraws the boxes and may notify the
 * listener, and tapping any box refocuses the field and opens the keyboard.
 */
package me.vd.lib.file.manager.widget.typeyourpin

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import me.vd.lib.file.manager.R
import me.vd.lib.vdutils.utils.UiUtils

/**
 * 4-digit PIN entry: one hidden number field behind four boxes that show a dot per typed digit.
 */
class TypeYourPinLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var pinInterface: TypeYourPinInterface? = null
    private val etPin: EditText
    private val boxes: List<TextView>
    /**
     * True while the field holds exactly PIN_LENGTH characters and onPinTyped has been sent; it
     * makes onPinUnTyped fire once each time the text drops below that length.
     */
    private var typed = false

    init {
        LayoutInflater.from(context).inflate(R.layout.lib_file_manager_view_type_your_pin, this, true)
        etPin = findViewById(R.id.et_pin)
        boxes = listOf(R.id.tv_pin_1, R.id.tv_pin_2, R.id.tv_pin_3, R.id.tv_pin_4).map { findViewById<TextView>(it) }
        boxes.forEach { box -> box.setOnClickListener { requestPinEditTextFocus() } }
        etPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val pin = s?.toString() ?: ""
                // Box i shows the dot when the text has more than i characters, so one typed digit
                // fills only the first box.
                boxes.forEachIndexed { i, box -> box.text = if (i < pin.length) "\u25CF" else "" }
                if (pin.length == PIN_LENGTH) {
                    typed = true
                    pinInterface?.onPinTyped(pin)
                } else if (typed) {
                    typed = false
                    pinInterface?.onPinUnTyped()
                }
            }
        })
    }

    fun setTypeYourPinInterface(pinInterface: TypeYourPinInterface) {
        this.pinInterface = pinInterface
    }

    fun requestPinEditTextFocus() {
        etPin.requestFocus()
        UiUtils.showSoftKeyboard(etPin)
    }

    fun clearInput() {
        // Goes through the watcher: all boxes empty, and if a full PIN was shown, onPinUnTyped is
        // sent.
        etPin.setText("")
    }

    companion object {
        const val PIN_LENGTH = 4
    }
}
