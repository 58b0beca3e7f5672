/*
 * Shows a full-screen guide overlay on a tinted background. It closes when the user taps tvYes or
 * the surrounding vgOutside frame. Taps on vgContent are consumed by an empty listener, so they
 * never reach the outside frame's dismiss handler.
 */
package video.downloaderbrowser.app.widget.popupWindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import video.downloaderbrowser.app.R

class WhatsAppGuidePW(private val context: Context) : PopupWindow(context) {

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_whatsapp_guide, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        // Because the window is not focusable it does not take key focus. Disabling clipping lets
        // the overlay extend past the screen bounds.
        isFocusable = false
        isClippingEnabled = false

        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.color_popup_background)))
        contentView.findViewById<TextView>(R.id.tvYes).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<FrameLayout>(R.id.vgOutside).setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the content so they don't dismiss the window
        contentView.findViewById<LinearLayout>(R.id.vgContent).setOnClickListener {

        }
    }
}
